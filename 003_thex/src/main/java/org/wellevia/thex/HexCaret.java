/*
 * A caret blinking every 500 ms whose selections are drawn by one HexHighlightPainter that all
 * instances share.
 */
package org.wellevia.thex;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Highlighter;
import javax.swing.text.LayeredHighlighter;

/**
 * Custom Caret
 */
public class HexCaret extends DefaultCaret
{
	public HexCaret()
	{
		setBlinkRate(500);
	}
	
	
	final static LayeredHighlighter.LayerPainter m_default = new HexHighlightPainter();
	
	
	protected Highlighter.HighlightPainter getSelectionPainter()
	{
		return m_default;
	}
	
}
