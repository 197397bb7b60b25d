/*
 * Keeps highlight ranges in a TreeSet ordered by start offset and paints them itself in
 * paintLayeredHighlights. A range is drawn as selection-colored blocks, or as a one-pixel
 * caret-colored bar when it is empty. Painting is skipped while the editor is visible and focused,
 * unless alwaysPaint was set, and isActive reports whether the last pass drew. shareHighlighter
 * yields a second instance over the same set, so both paint and search the same ranges, and
 * findHighlight walks them by offset.
 */
package org.wellevia.thex.gui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

public class PseudoHighlighter extends LayeredHighlighter {

	/**
	 * Holds raw offsets that may be reversed; painting takes their min and max. It carries no
	 * painter, because the highlighter draws every range itself.
	 */
	public static class BinaryHighlight implements Highlighter.Highlight, Comparable<BinaryHighlight> {

		private int m_start;
		private int m_end;

		public BinaryHighlight(int start, int end) {
			m_start = start;
			m_end = end;
		}

		public int getEndOffset() {
			return m_end;
		}

		public Highlighter.HighlightPainter getPainter() {
			return null;
		}

		public int getStartOffset() {
			return m_start;
		}

		/**
		 * Ordering compares only start offsets, so the set keeps at most one highlight per start
		 * and drops a second add with the same start.
		 */
		public int compareTo(BinaryHighlight o) {
			return getStartOffset() - o.getStartOffset();
		}
	}

	private TreeSet<BinaryHighlight> m_segments = new TreeSet<BinaryHighlight>();
	private JTextComponent m_text;
	private boolean m_active;
	private boolean m_alwaysPaint;

	public PseudoHighlighter() {
		this(false);
	}

	public PseudoHighlighter(boolean alwaysPaint) {
		m_alwaysPaint = alwaysPaint;
	}

	/**
	 * The start and end arguments are ignored and reused as locals, and every stored range is
	 * painted. The editor must carry an Integer client property named lastColumn.
	 */
	public void paintLayeredHighlights(Graphics g, int start, int end, Shape viewBounds,
			JTextComponent editor, View view) {
		if (!m_alwaysPaint && editor.isVisible() && editor.hasFocus()) {
			m_active = false;
			return;
		}
		m_active = true;
		Rectangle a = viewBounds.getBounds();
		int columns = (Integer) editor.getClientProperty("lastColumn");
		Iterator<BinaryHighlight> it = m_segments.iterator();
		while (it.hasNext()) {
			BinaryHighlight bs = it.next();
			start = Math.min(bs.getStartOffset(), bs.getEndOffset());
			end = Math.max(bs.getStartOffset(), bs.getEndOffset());
			try {
				if (start != end) {
					g.setColor(editor.getSelectionColor());
					Rectangle r0 = view.modelToView(start, viewBounds, Position.Bias.Forward).
							getBounds();
					// The range's last included offset is end - 1, so the block stops on the final
					// highlighted cell.
					Rectangle r1 = view.modelToView(end - 1, viewBounds, Position.Bias.Forward).
							getBounds();
					// One row spans columns times a cell's width, so 16 columns of 8 pixels give
					// 128.
					a.width = columns * r0.width;
					// On a single row, the first and last cells are joined into one block.
					// Otherwise three rectangles cover the rest of the first row, the full rows in
					// between, and the last row up to its end cell.
					if (r0.y == r1.y) {
						r0 = r0.union(r1);
						g.fillRect(r0.x, r0.y, r0.width, r0.height);
					} else {
						g.fillRect(r0.x, r0.y, a.width - a.x - r0.x, r0.height);
						g.fillRect(0, r0.y + r0.height, a.width - a.x, r1.y - (r0.y + r0.height));
						g.fillRect(0, r1.y, r1.x + r1.width, r1.height);
					}
				} else {
					Rectangle r1 = view.modelToView(end, viewBounds, Position.Bias.Forward).
							getBounds();
					g.setColor(editor.getCaretColor());
					int paintWidth = 1;
					// Shifts the bar left by half its width, which is 0 for a width of 1.
					r1.x -= paintWidth >> 1;
					g.fillRect(r1.x, r1.y, paintWidth, r1.height);
				}
			} catch (BadLocationException blex) {
			}
		}
	}

	public Object addHighlight(int start, int end, Highlighter.HighlightPainter painter)
			throws BadLocationException {
		BinaryHighlight h = new BinaryHighlight(start, end);
		m_segments.add(h);
		return h;
	}

	/**
	 * The tag is ignored, and the lowest-start highlight is always moved, without normalizing; it
	 * is taken out and put back so that the set stays ordered. Only an empty set gets a new,
	 * normalized highlight.
	 */
	public void changeHighlight(Object tag, int start, int end)
			throws BadLocationException {
		if(m_segments.isEmpty()) {
			addHighlight(Math.min(start, end), Math.max(start, end), null);
			return;
		}
		// Taking the entry out and adding it back keeps the set ordered by its new start.
		BinaryHighlight h = m_segments.pollFirst();
		h.m_start = start;
		h.m_end = end;
		m_segments.add(h);
	}

	public void deinstall(JTextComponent c) {
		m_text = null;
	}

	public Highlight[] getHighlights() {
		return m_segments.toArray(new Highlight[m_segments.size()]);
	}

	public void install(JTextComponent c) {
		m_text = c;
	}

	public void paint(Graphics g) {
	}

	public void removeAllHighlights() {
		m_segments.clear();
	}

	/**
	 * Removal finds the entry by start offset alone, since the set compares only starts.
	 */
	public void removeHighlight(Object tag) {
		m_segments.remove(tag);
	}

	public PseudoHighlighter shareHighlighter() {
		PseudoHighlighter p = new PseudoHighlighter();
		p.m_segments = m_segments;
		p.m_alwaysPaint = m_alwaysPaint;
		return p;
	}

    /**
     * Forward returns the highlight with the lowest start at or after dot. Otherwise it returns
     * the greatest start before dot. Null when there is none in that direction.
     */
    public Highlight findHighlight(int dot, Position.Bias b) {
		// The probe compares by dot alone: with starts 4 and 10 and a dot of 10, Forward gives the
		// highlight at 10 and Backward the one at 4.
		BinaryHighlight mark = new BinaryHighlight(dot, dot);
		if (Position.Bias.Forward.equals(b))
			return m_segments.ceiling(mark);
		return m_segments.lower(mark);
	}

    public boolean isActive() {
    	return m_active;
    }
}
