package org.wellevia.thex.tasks;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.wellevia.task.DefaultTask;
import org.wellevia.thex.BinaryDocument;
import org.wellevia.thex.BinaryElement;
import org.wellevia.thex.PseudoCaretComponent;
import org.wellevia.thex.gui.PseudoHighlighter;

/**
 * Task that scans a BinaryDocument element by element for a byte pattern within a range,
 * highlights the nearest match in the search direction or every match, then selects the nearest
 * highlight from the caret.
 */
public class FindTask extends DefaultTask
{
    public FindTask(JTextComponent t, byte[] b, 
                    int start, int end, Position.Bias direction, boolean findAll)
    {
        m_text = t;
        m_byte = b;
        m_start = start;
        m_end = end;
        // A null direction means a forward search.
        m_direction = direction != null ? direction : Position.Bias.Forward;
        m_findAll = findAll;
    }
    
    @Override
    public void run()
    {
        BinaryDocument doc = (BinaryDocument) m_text.getDocument();
        boolean forward = Position.Bias.Forward.equals(m_direction);
        // start searching at the caret, kept within the search range
        int p = m_text.getCaret().getDot();
        if (p < m_start)
            p = m_start;
        else if (p > m_end)
            p = m_end;
        try
        {
            if (!m_findAll)
            {
                // Forward the match starts at or after the caret, backward before it; either way
                // it lies within the range.
                int foundIdx = forward ? find(doc, m_byte, p, m_end)
                        : findLast(doc, m_byte, m_start, Math.min(m_end, p + m_byte.length - 1));
                if (foundIdx != -1)
                    ((PseudoCaretComponent)m_text).getFindHighlighter().addHighlight(
                             foundIdx, foundIdx + m_byte.length, null);
            }
            else
                find(doc, m_byte, m_start, m_end, ((PseudoCaretComponent)m_text).getFindHighlighter());

            // Selects the nearest highlight from the caret in the search direction.
            Highlighter.Highlight bs = ((PseudoCaretComponent)m_text).getFindHighlighter().findHighlight(p, m_direction);
            if (bs != null)
            {
                m_text.getCaret().setDot(bs.getStartOffset());
                m_text.getCaret().moveDot(bs.getEndOffset());
            }
        }
        catch (BadLocationException blex)
        {
            // Result 1 reports a failed read; the finally block still marks the task finished.
            setResult(1);
            return;
        }
        finally
        {
            setFinished(true);
        }
    }
    
    /**
     * Forward search that returns the first match starting at or after start and ending by end,
     * or -1. It highlights nothing.
     */
    public static final int find(BinaryDocument doc, byte[] bb, int start, int end)
    {
        return find(doc, bb, start, end, null);
    }

    /**
     * With a highlighter every match is highlighted in it and the scan, which reads each element
     * once, goes on to the end; without one it stops at the first match.
     */
    private static int find(BinaryDocument doc, byte[] bb, int start, int end, PseudoHighlighter all)
    {
        end = Math.min(end, doc.getLength());
        int idx = doc.getDefaultRootElement().getElementIndex(start);
        try
        {
            while(idx != -1 && idx < doc.getDefaultRootElement().getElementCount())
            {
                BinaryElement elem = (BinaryElement)doc.getDefaultRootElement().getElement(idx);
                int p = Math.max(elem.getStartOffset(), start);
                if (p >= end)
                    break;
                // The element is read with the first bytes of the next, so a match that spans
                // two elements is found; it must start in this one.
                byte[] b = doc.getBytes(p, Math.min(end, elem.getEndOffset() + bb.length - 1) - p);
                for (int i = 0; p + i < elem.getEndOffset() && i + bb.length <= b.length; i++)
                {
                    if (!matches(b, i, bb))
                        continue;
                    if (all == null)
                        return p + i;
                    all.addHighlight(p + i, p + i + bb.length, null);
                }
                idx++;
            }
        }
        catch (BadLocationException blex) { }
        return -1;
    }

    /**
     * Backward search: the last match starting at or after start and ending by end, or -1.
     */
    private static int findLast(BinaryDocument doc, byte[] bb, int start, int end)
    {
        end = Math.min(end, doc.getLength());
        int idx = doc.getDefaultRootElement().getElementIndex(end);
        try
        {
            while(idx >= 0)
            {
                BinaryElement elem = (BinaryElement)doc.getDefaultRootElement().getElement(idx);
                int p = Math.max(elem.getStartOffset(), start);
                int e = Math.min(end, elem.getEndOffset() + bb.length - 1);
                if (e - p >= bb.length)
                {
                    byte[] b = doc.getBytes(p, e - p);
                    for (int i = Math.min(elem.getEndOffset() - 1 - p, b.length - bb.length); i >= 0; i--)
                    {
                        if (matches(b, i, bb))
                            return p + i;
                    }
                }
                if (elem.getStartOffset() <= start)
                    break;
                idx--;
            }
        }
        catch (BadLocationException blex) { }
        return -1;
    }

    private static boolean matches(byte[] b, int i, byte[] bb)
    {
        for(int j = 0; j < bb.length; j++)
        {
            if (b[i + j] != bb[j])
                return false;
        }
        return true;
    }
    
    private JTextComponent m_text;
    private byte[] m_byte;
    private int m_start;
    private int m_end;
    private Position.Bias m_direction;
    private boolean m_findAll;
}
