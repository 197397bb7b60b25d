package org.wellevia.thex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

//
// Paints a highlight over the fixed-column rows of the binary views.
//
public class HexHighlightPainter extends LayeredHighlighter.LayerPainter
{
    /**
     * Paints a portion of a highlight.
     *
     * @param g the graphics context
     * @param startPos the starting model offset >= 0
     * @param endPos the ending model offset >= startPos
     * @param viewBounds the bounding box of the view, which is not necessarily the region to paint.
     * @param editor the editor
     * @param view View painting for
     * @return always null
     */
    public Shape paintLayer(Graphics g, int startPos, int endPos, Shape viewBounds, JTextComponent editor, View view)
    {
        // The selection colour is used for every range this painter is given.
        Color color = editor.getSelectionColor();
        g.setColor(color);
        Rectangle area = viewBounds.getBounds();

        // ViewHex.paint stores lastColumn, and the unboxing cast needs it to be present. It sets
        // how many cells make up one row.
        int columns = (Integer) editor.getClientProperty("lastColumn");

        try
        {
            Rectangle r0 = view.modelToView(startPos, viewBounds, Position.Bias.Forward).getBounds();
            // endPos is exclusive, so the last highlighted cell is at endPos-1.
            Rectangle r1 = view.modelToView(endPos-1, viewBounds, Position.Bias.Forward).getBounds();
            
            // This is the full row width. For example, 16 columns of 24-pixel cells give 384.
            area.width = r0.width * columns;
            
            // If both ends are on the same row, one rectangle from the first to the last cell is
            // enough.
            if ( r0.y == r1.y )
            {
                r0 = r0.union(r1);
                g.fillRect(r0.x, r0.y, r0.width, r0.height);
            }
            else
            {
                // rectangle that crosses 2 lines
                
                // first line
                g.fillRect(r0.x, r0.y, area.width - r0.x - area.x, r0.height);
                
                // rectangle in between, if any
                g.fillRect(0, r0.y+r0.height, area.width - area.x, r1.y - (r0.y+r0.height));
                
                // last line
                g.fillRect(0, r1.y, r1.x+r1.width, r1.height);
            }
        }
        catch (BadLocationException blex) {}

        return null;
    }

    public void paint(Graphics g, int startPos, int endPos, Shape bounds, JTextComponent editor)
    {
        // Painting without a view falls back to the editor's root view.
        paintLayer(g, startPos, endPos, bounds, editor, editor.getUI().getRootView(editor));
    }
}
