/*
 * Exposes two highlighters that the binary views paint: one given the caret selection range, the
 * other the visible range.
 */
package org.wellevia.thex;

import org.wellevia.thex.gui.PseudoHighlighter;

public interface PseudoCaretComponent
{
    public PseudoHighlighter getPseudoHighlighter();
    public void setPseudoHighlighter(PseudoHighlighter highlighter);
    
    public PseudoHighlighter getFindHighlighter();
    public void setFindHighligter(PseudoHighlighter highlighter);
}
