package org.wellevia.thex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * column header showing the column numbers
 */
public class ByteColumnHeader extends JComponent
{

    private JTextComponent m_editor;

    public ByteColumnHeader(JTextComponent editor)
    {
        m_editor = editor;
        setPreferredSize(new Dimension(24,24));
    }

    protected void paintComponent( Graphics g )
    {
        Font f = m_editor.getFont();
        FontMetrics fm = getFontMetrics( f );
        // The width is read from this header's own client property, not from the editor's.
        Integer width = (Integer)getClientProperty( "lastColumn" );
        // Nothing is drawn when the width is unset or 80, the default the editors install.
        if (width == null || width.intValue() ==80) {
            return;
        }
        for(int i=0; i<width.intValue() ;i++)
        {
            char[] c = String.valueOf(i).toCharArray();
            // Each column number is placed twice the font size to the right of the previous one,
            // measured from the header's origin, whatever part of it is repainted.
            g.drawChars( c, 0, c.length
                    , f.getSize() * 2 * i
                    , fm.getHeight()
                    );
        }
    }

}
