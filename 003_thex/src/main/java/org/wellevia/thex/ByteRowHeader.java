/*
 * Paints, in the row header beside the editor, the byte offset at which each text row starts.
 * Nothing is drawn until the client properties "lastRow" (a pixel height) and "lastColumn" (bytes
 * per row) are both set. Only rows inside the clip are painted.
 */
package org.wellevia.thex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.wellevia.util.StringHelper;

/**
 * Row Header Component
 */
public class ByteRowHeader extends JComponent
{
	JTextComponent m_editor;
	
	
	public ByteRowHeader(JTextComponent editor)
	{
		m_editor = editor;
		setPreferredSize(new Dimension(24, 24));
	}
	
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Font f = m_editor.getFont();
		FontMetrics fm = getFontMetrics(f);
		
		Integer height = (Integer)getClientProperty("lastRow");
		Integer width = (Integer)getClientProperty("lastColumn");
		if( height == null || width == null ) return;
		
		// Pixel height over line height gives the last row index painted, e.g. 160 / 16 = 10.
		int row = height / fm.getHeight();
		int max = m_editor.getDocument().getLength();
		int lenMax = String.valueOf(max).length();
		
		Dimension d = getPreferredSize();
		d.height = height;
		d.width = lenMax*f.getSize();
		Rectangle r = g.getClipBounds();
		if( getSize().width != d.width || getSize().height < d.height )
		{
			setPreferredSize(d);
			setSize(d);
		}
		
		// only paint the offsets of the rows inside the clip area
		for( int i = r.y / fm.getHeight(); i <= Math.min(row, (r.y + r.height) / fm.getHeight()); i++ )
		{
			// Row i starts at byte i times the bytes per row, e.g. 3 * 16 = 48.
			char[] c = StringHelper.leftPad(String.valueOf(i*width), "0", lenMax).toCharArray();
			g.drawChars(c, 0, c.length, 3, i*fm.getHeight() + fm.getHeight());
		}
	}
}
