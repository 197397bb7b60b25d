/*
 * An InputVerifier that replaces text that passes isCalculation with its computed result. On a
 * parse error it moves the caret to the error offset, keeps the message and rejects. Otherwise the
 * optional next verifier decides.
 */
package org.wellevia.swingext.mask;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * inputverifier that tries to parse the string as a calculation 
 * 
 */
public class CalculateValidator extends InputVerifier {

    private CalculateParser m_calcParser;

    private String m_message;

    private InputVerifier m_next;

    /**
     * constructor
     */
    public CalculateValidator() {
	m_calcParser = new CalculateParser();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    public boolean verify(JComponent input) {
	// The component must be a JTextComponent or the cast throws ClassCastException.
	String txt = ((JTextComponent) input).getText();
	if (m_calcParser.isCalculation(txt)) {
	    try {
		((JTextComponent) input).setText(m_calcParser.parse(txt));
	    } catch (ParseException pex) {
		((JTextComponent) input).getCaret().setDot(pex.getErrorOffset());
		m_message = pex.getLocalizedMessage();
		return false;
	    }
	}
	// Also reached after a successful rewrite, so the next verifier sees the result.
	if(m_next != null)
	    return m_next.verify(input);
	return true;
    }

    public String getErrorMessage() {
	return m_message;
    }

    public void setNext(InputVerifier verifier) {
	this.m_next = verifier;
    }
}
