/*
 * Draws the document's bytes in a fixed grid with one character per cell. Bytes become characters
 * through ISO-8859-1, so each character index matches a byte offset. The column count is not
 * computed here. It is read from the "lastColumn" client property that ViewHex.paint stores, so
 * the hex view must paint before this paint runs. paint draws the highlights first and then the
 * visible text. modelToView and viewToModel map between offsets and points using the same column
 * count and the cached cell size.
 */
package org.wellevia.thex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.UnsupportedEncodingException;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.wellevia.log.Logger;

public class ViewAscii extends View
{
    /**
     * Cell size in pixels. Both fields stay -1 until calculateMetrics sets them from the first
     * Graphics this view paints with.
     */
    private int m_height = -1;
    private int m_width = -1;
    
    public ViewAscii(Element element)
    {
        super(element);
    }

    /**
     * Returns a fixed 2080 by 480 size whatever the document length; any other axis gets 0.
     */
    public float getPreferredSpan(int axis)
    {
        if ( axis == X_AXIS )
            return 260*8;
        
        if ( axis == Y_AXIS )
            return 480;
        
        return 0;
    }
    
    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException
    {
        JTextComponent tc = (JTextComponent) getContainer();
        Rectangle vr = allocation.getBounds();
        // Allocation width divided by cell width is used only when no column count has been stored
        // yet.
        int column = vr.width/m_width;
        
        if ( tc != null && tc.getClientProperty("lastColumn") != null )
        {
            column = (Integer)tc.getClientProperty("lastColumn");
        }
        
        // x does not add vr.x. For example, with 16 columns, 12-pixel cells and 15-pixel rows,
        // offset 35 lands at x 36 and y vr.y+30.
        int x = (pos % column)*m_width;
        
        int y = vr.y + (pos / column) * m_height;
        
        return new Rectangle(x, y, m_width, m_height);
    }
    
    public void paint(Graphics g, Shape allocation)
    {
        calculateMetrics(g);
        
        BinaryDocument doc = (BinaryDocument)getElement().getDocument();
                
        g.setColor(Color.black);
        
        try
        {
            JTextComponent tc = (JTextComponent) getContainer();

            Caret caret = tc.getCaret();
            
            Rectangle vr = allocation.getBounds();
            
            if ( tc != null )
            {
                vr = tc.getVisibleRect();
            }

            // The bounds are put in order because the mark can sit after the dot.
            int p0 = Math.min(caret.getMark(), caret.getDot());
            int p1 = Math.max(caret.getMark(), caret.getDot());

            // These are the first and last offsets inside the visible rectangle; viewToModel
            // already caps en at the document length.
            int st = Math.max(0, viewToModel((float)vr.getX(), (float)vr.getY(), allocation, new Position.Bias[]{Position.Bias.Forward}));
            int en = viewToModel((float)(vr.getX()+vr.getWidth()), (float)(vr.getY()+vr.getHeight()), allocation, new Position.Bias[]{Position.Bias.Forward});

            // ISO-8859-1 maps each byte to exactly one char, so c[k] holds the byte at offset
            // st+k.
            char[] c = new String(doc.getBytes(st, Math.min(doc.getLength(), en-st)), "ISO-8859-1").toCharArray();

            int column = (Integer)tc.getClientProperty("lastColumn");
            // row counts only full rows; the loop below runs up to row inclusive, so a partial
            // last row is drawn as well.
            int row = c.length/column;

            int len = Math.min(column, c.length);

            // Highlights are painted before the text so the characters stay on top of them.
            if ( tc.getHighlighter() instanceof LayeredHighlighter )
                    ((LayeredHighlighter)tc.getHighlighter()).paintLayeredHighlights(g, p0, p1, allocation, tc, this);

            // paint PseudoCaret
            ((PseudoCaretComponent)tc).getPseudoHighlighter().paintLayeredHighlights(g, p0, p1, allocation, tc, this);
            ((PseudoCaretComponent)tc).getFindHighlighter().paintLayeredHighlights(g, st, en, allocation, tc, this);
            
            g.setColor(tc.getForeground());

            // Snaps y down to the top of its row.
            vr.y = Math.max(0, (vr.y/m_height)*m_height);
            
            // Each character goes at vr.x+i*m_width. Its baseline is one row height below the top
            // of row j, because drawChars takes a baseline y.
            for ( int j = 0; j <= row; j++ )
            {
                for ( int i = 0; i < len && (((j*len)+i) < c.length); i++ )
                {
                    g.drawChars(c, (j*len)+i, 1, vr.x+i*m_width, vr.y+m_height+j*m_height);
                }
            }

        }
        catch(BadLocationException blex)
        {
            Logger.printException(blex);
            return;
        }
        catch(UnsupportedEncodingException useex)
        {
            // Every Java platform must support ISO-8859-1, so this branch only ends the paint
            // quietly.
            return;
        }
    }

    /**
     * Columns are rounded to the nearest cell edge and rows are floored. With 12-pixel cells,
     * 15-pixel rows and 16 columns, x 40 and y 31 give 2*16+3 = 35, while x 43 rounds up to column
     * 4.
     */
    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] biasReturn)
    {
        int result = 0;
        
        BinaryDocument doc = (BinaryDocument)getElement().getDocument();

        JTextComponent tc = (JTextComponent) getContainer();
        Rectangle vr = allocation.getBounds();
        int column = vr.width/m_width;
        
        if ( tc != null && tc.getClientProperty("lastColumn") != null )
        {
            column = (Integer)tc.getClientProperty("lastColumn");
        }
        
            int cpos = Math.round(x / m_width);

            int rpos = (int)Math.floor((double)y / m_height);
            
            result = rpos*column+cpos;

            // A point past the end maps to the document length, the offset just after the last
            // byte.
            if ( result > doc.getLength() )
                result = doc.getLength();
        
        return result;
    }
    
    public void insertUpdate(DocumentEvent event, Shape allocation, ViewFactory factory)
    {
        super.insertUpdate(event, allocation, factory);
        // paint redraws the whole visible region from the document, so repainting the container is
        // how an edit becomes visible.
        getContainer().repaint();
    }
    
    public void removeUpdate(DocumentEvent event, Shape allocation, ViewFactory factory)
    {
        super.removeUpdate(event, allocation, factory);
        getContainer().repaint();
    }
    
    public void changedUpdate(DocumentEvent event, Shape allocation, ViewFactory factory)
    {
        super.changedUpdate(event, allocation, factory);
        getContainer().repaint();
    }
    
    /**
     * Only the first call measures. Once both fields are set, later font changes are not picked
     * up.
     */
    public void calculateMetrics(Graphics g)
    {
        if ( m_height == -1 || m_width == -1 )
        {
            Font f = g.getFont();
            FontMetrics fm = g.getFontMetrics(f);

            // optimistic approach: character width taken from the font size
            m_width = f.getSize();

            m_height = fm.getHeight();
        }
    }
}
