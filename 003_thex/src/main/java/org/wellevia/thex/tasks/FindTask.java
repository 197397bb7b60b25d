package org.wellevia.thex.tasks;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.wellevia.task.DefaultTask;
import org.wellevia.thex.BinaryDocument;
import org.wellevia.thex.BinaryElement;
import org.wellevia.thex.PseudoCaretComponent;

/**
 * Task that scans a BinaryDocument element by element for a byte pattern, highlights the first
 * match or every match, then selects a highlight near where the scan stopped.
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
        // start searching at the caret, kept within the search range
        int p = m_text.getCaret().getDot();
        if (p < m_start)
            p = m_start;
        else if (p > m_end)
            p = m_end;
        int foundIdx = p;
        int idx = doc.getDefaultRootElement().getElementIndex(p);
        try
        {
            while(idx != -1 && idx >= 0 && idx < doc.getDefaultRootElement().getElementCount())
            {
                BinaryElement elem = (BinaryElement)doc.getDefaultRootElement().getElement(idx);
                // Within the caret's element the scan starts at the caret; p never decreases,
                // since each element is read from the later of its start and p.
                p = elem.getStartOffset() > p ? elem.getStartOffset() : p;
                byte[] b = doc.getBytes(p, elem.getEndOffset() - p);
                for(int i = 0; i < b.length; i++)
                {
                    // search pattern in this buffer
                    foundIdx = i;
                    for(int j = 0; j < m_byte.length; j++)
                    {
                        // A match that would run past this element's bytes is rejected, so a
                        // pattern spanning two elements is not found.
                        if (i + j >= b.length || b[i + j] != m_byte[j])
                        {
                            foundIdx = -1;
                            break;
                        }
                    }
                    if (foundIdx != -1)
                    {
                        // Turns the buffer index into a document offset, e.g. p 100 and i 5 give
                        // 105.
                        foundIdx = p + foundIdx;
                        if (!m_findAll)
                        {
                            // Setting idx to -1 ends the element loop after the first match.
                            idx = -1;
                            break;
                        }
                        else
                        {
                            ((PseudoCaretComponent)m_text).getFindHighlighter().addHighlight(
                                     foundIdx, foundIdx + m_byte.length, null);
                        }
                    }
                }
                if (idx != -1)
                    idx += (1 * (Position.Bias.Forward.equals(m_direction) ? 1 : -1));
            }
            // In single-find mode the match is highlighted only after the scan ends.
            if (!m_findAll && foundIdx != -1)
                ((PseudoCaretComponent)m_text).getFindHighlighter().addHighlight(
                         foundIdx, foundIdx + m_byte.length, null);

            // Selects the highlight that the find highlighter reports from the last scan offset in
            // the search direction.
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
     * Forward-only search from start that stops at the first match and highlights nothing.
     */
    public static final int find(BinaryDocument doc, byte[] bb, int start, int end)
    {
        int p = start;
        int foundIdx = p;
        int idx = doc.getDefaultRootElement().getElementIndex(p);
        try
        {
            while(idx != -1 && idx >= 0 && idx < doc.getDefaultRootElement().getElementCount())
            {
                BinaryElement elem = (BinaryElement)doc.getDefaultRootElement().getElement(idx);
                p = elem.getStartOffset() > p ? elem.getStartOffset() : p;
                byte[] b = doc.getBytes(p, elem.getEndOffset() - p);
                for(int i = 0; i < b.length; i++)
                {
                    // search pattern in this buffer
                    foundIdx = i;
                    for(int j = 0; j < bb.length; j++)
                    {
                        if (i + j >= b.length || b[i + j] != bb[j])
                        {
                            foundIdx = -1;
                            break;
                        }
                    }
                    if (foundIdx != -1)
                    {
                        foundIdx = p + foundIdx;
                        idx = -1;
                        break;
                    }
                }
                if (idx != -1)
                    idx += 1;
            }
        }
        catch (BadLocationException blex) { }
        return foundIdx;
    }
    
    private JTextComponent m_text;
    private byte[] m_byte;
    private int m_start;
    private int m_end;
    private Position.Bias m_direction;
    private boolean m_findAll;
}
