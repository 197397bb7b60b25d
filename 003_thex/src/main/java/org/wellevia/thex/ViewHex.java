/*
 * Draws the document's bytes as two-digit hex cells in a grid whose width follows the visible
 * area. Each paint recomputes the column count from the visible width and stores it as the
 * "lastColumn" client property. This view's and ViewAscii's modelToView and viewToModel read that
 * count, as do ViewAscii.paint and HexHighlightPainter, so this view sets the layout for the
 * others. It also stores a "lastRow" pixel position under its own property. Highlights are painted
 * before the hex text, and text is drawn only for the visible rows.
 */
package org.wellevia.thex;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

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
import org.wellevia.util.HexHelper;

public class ViewHex extends View
{
    /**
     * Cell size in pixels, -1 until the first paint; a cell is two characters wide.
     */
    private int m_height = -1;
    private int m_width = -1;
    
    private Object m_selectTag;
    
    public ViewHex(Element element)
    {
        super(element);
    }

    /**
     * Returns a fixed 1280 by 480 size, not tied to the document length.
     */
    public float getPreferredSpan(int axis)
    {
        if ( axis == X_AXIS )
            return 160*8;
        
        if ( axis == Y_AXIS )
            return 480;
        
        return 0;
    }
    
    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException
    {
        Rectangle vr = allocation.getBounds();
        JTextComponent tc =  (JTextComponent)getContainer();
        int column = (vr.width)/m_width;
        
        if ( tc != null && tc.getClientProperty("lastColumn") != null )
        {
            column = (Integer)tc.getClientProperty("lastColumn");
        }
        
        // With 24-pixel cells, 15-pixel rows and 16 columns, offset 35 lands at x 72 and y
        // vr.y+30; x ignores vr.x.
        int x = (pos % column)*m_width;
        
        int y = vr.y + (pos / column) * m_height;
        
        return new Rectangle(x, y, m_width, m_height);
    }
    
    public void paint(Graphics g, Shape allocation)
    {
        calculateMetrics(g);
        
        BinaryDocument doc = (BinaryDocument)getElement().getDocument();
                
        try
        {
            Rectangle vr = allocation.getBounds();
            
            JTextComponent tc = (JTextComponent)getContainer();
            
            // Drawing works from the visible rectangle, not the allocation, so only the rows on
            // screen are fetched and drawn.
            vr =  tc.getVisibleRect();
            
            Caret caret = tc.getCaret();
            
            int p0 = Math.min(caret.getMark(), caret.getDot());
            int p1 = Math.max(caret.getMark(), caret.getDot());
            
            // These calls still use the "lastColumn" stored by the previous paint, because the new
            // count is only stored further down.
            int st = Math.max(0, viewToModel((float)vr.getX(), (float)vr.getY(), allocation, new Position.Bias[]{Position.Bias.Forward}));
            int en = viewToModel((float)(vr.getX()+vr.getWidth()), (float)(vr.getY()+vr.getHeight()), allocation, new Position.Bias[]{Position.Bias.Forward});
            
            // At most the document length is fetched, and viewToModel has already capped en at
            // that length.
            byte[] c = doc.getBytes(st, Math.min(doc.getLength(), en-st));
            
            // The column count follows the visible width. For example, 400 / 24 gives 16 columns.
            // A pane narrower than one cell still shows one column.
            int column = Math.max(1, (vr.width)/m_width);
            
            // The count is stored before the highlighters run below, so they and modelToView see
            // this paint's column count.
            tc.putClientProperty("lastColumn", column);
            
            int row = c.length / column;
            
            // This is the pixel top of the last row. For example, 1000 bytes at 16 columns and
            // 15-pixel rows give 62*15 = 930; if that exceeds the visible height, one row height
            // is added, giving 945.
            int lastRow = (doc.getLength() / column)*m_height;
            
            if ( lastRow > vr.height )
                lastRow+=m_height;
            
            tc.putClientProperty("lastRow", lastRow);
            
            // Snaps y down to the top of its row.
            vr.y = Math.max(0, (vr.y/m_height)*m_height);
            
            int len = Math.min(column, c.length);
            
            // drawChars below reads two chars per byte at index 2*k, so the encoding must produce
            // exactly two characters for each byte.
            char[] cc = HexHelper.encode(c).toCharArray();

            // The normal selection highlight is painted only for a non-empty selection, while the
            // pseudo highlighters below always run.
            if ( p0 != p1 )
            {
                if ( tc.getHighlighter() instanceof LayeredHighlighter )
                    ((LayeredHighlighter)tc.getHighlighter()).paintLayeredHighlights(g, p0, p1, allocation, tc, this);
            }

            // paint PseudoCaret
            ((PseudoCaretComponent)tc).getPseudoHighlighter().paintLayeredHighlights(g, p0, p1, allocation, tc, this);
            ((PseudoCaretComponent)tc).getFindHighlighter().paintLayeredHighlights(g, st, en, allocation, tc, this);
            
            g.setColor(tc.getForeground());
            
            // j*len+i indexes both c and the visible range from st. The baseline sits at the
            // bottom of row j, one row height below the snapped row top.
            for ( int j = 0; j <= row; j++ )
            {
                for ( int i = 0; i < len && ((j*len)+i) < c.length; i++ )
                {
                    g.drawChars(cc, ((j*len+i)*2) , 2, vr.x+i*m_width, vr.y+m_height+j*m_height);
                }
            }
        }
        catch(BadLocationException blex)
        {
            Logger.printException(blex);
            return;
        }
    }
    
    /**
     * With 24-pixel cells, x 40 rounds 1.67 up to column 2. With 15-pixel rows, y 31 floors to row
     * 2. At 16 columns that gives offset 34.
     */
    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] biasReturn)
    {
        int result = 0;
        BinaryDocument doc = (BinaryDocument)getElement().getDocument();
        Rectangle vr = allocation.getBounds();
        JTextComponent tc =  (JTextComponent)getContainer();
        int column = (vr.width)/m_width;
        
        if ( tc != null && tc.getClientProperty("lastColumn") != null )
        {
            column = (Integer)tc.getClientProperty("lastColumn");
        }
        
        int cpos = Math.round(x / m_width);
        
        int rpos = (int)Math.floor((double)y / m_height);
        
        result = rpos*column+cpos;

        // A point past the end maps to the document length, the offset just after the last byte.
        if ( result > doc.getLength() )
            result = doc.getLength();
        
        return result;
    }
    
    public void insertUpdate(DocumentEvent event, Shape allocation, ViewFactory factory)
    {
        super.insertUpdate(event, allocation, factory);
        // The whole container is repainted because paint rebuilds every visible cell from the
        // document.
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
     * Measuring happens once. The cell width is twice the font's point size, so a 12-point font
     * gives 24-pixel cells; the height comes from the font metrics.
     */
    public void calculateMetrics(Graphics g)
    {
        if ( m_height == -1 || m_width == -1 )
        {
            Font f = g.getFont();
            FontMetrics fm = g.getFontMetrics(f);
            
            // HEX value is two characters
            m_width = f.getSize()*2;
            
            m_height = fm.getHeight();
        }
    }
}
