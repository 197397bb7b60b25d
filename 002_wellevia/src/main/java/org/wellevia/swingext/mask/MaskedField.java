/*
 * A JTextField whose validator comes from a type code or is passed in. The validator is installed
 * as the InputVerifier and is also run on every programmatic setText that changes the text.
 * Verifiers added later are chained behind the validator in an InputVerifierWrapper, which stops
 * at the first rejection.
 */
package org.wellevia.swingext.mask;

import java.util.ArrayList;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class MaskedField extends JTextField {

    private int m_type;

    public static final int TEXT = 1;

    private InputValidator m_validator;

    public static final int NUMBER = 2;

    public static final int DATE = 3;

    public static final int TIME = 4;

    public MaskedField(String mask, int type) {
	this.m_type = type;
	if (getColumns() == 0) {
	    // size the field to the mask
	    setColumns(mask.length());
	}
	switch (type) {
	case TEXT:
	    setHorizontalAlignment(JTextField.LEFT);
	    m_validator = new TextValidator(mask);
	    break;
	case NUMBER:
	    setHorizontalAlignment(JTextField.RIGHT);
	    m_validator = new NumberValidator(mask);
	    break;
	case DATE:
	    m_validator = new DateValidator(Locale.getDefault(), mask);
	    break;
	case TIME:
	    m_validator = new TimeValidator(mask);
	    break;
	}
	// Calling super skips this class's wrapping override. An unknown type leaves the validator
	// null, so no verifier is installed.
	super.setInputVerifier((InputVerifier) m_validator);

    }

    public MaskedField(InputValidator validator) {
	this.m_validator = validator;
	// The validator must also extend InputVerifier, or the cast throws ClassCastException.
	super.setInputVerifier((InputVerifier) validator);
	if (validator instanceof TextValidator) {
	    m_type = MaskedField.TEXT;
	}
	else if (validator instanceof DateValidator) {
	    m_type = MaskedField.DATE;
	}
	else {
	    // Any other validator, such as a TimeValidator, is reported as NUMBER.
	    m_type = MaskedField.NUMBER;
	}
    }

    public void setText(String t) {
	// When validators rewrite the field through setText, the call re-enters here. The check stops
	// that loop once the text no longer changes.
	if (t == null || !t.equals(super.getText())) {
	    super.setText(t);
	    if (m_validator != null) {
		m_validator.verify(this);
	    }
	}
    }

    public void setString(String s) {
	if (m_validator instanceof NumberValidator) {
	    s = (((NumberValidator) m_validator).makeString(s));
	}
	setText(s);
    }

    public String getString() {
	return m_validator.getString(getText());
    }

    public String getString(Class c) {
	return m_validator.getString(getText(), c);
    }

    /**
     * dont use this method, mainly for internal mask purposes
     */

    void setTextWithMask(String txt) {
	// Writes the text without running the validator.
	super.setText(txt);
    }

    public int getType() {
	return m_type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#setInputVerifier(javax.swing.InputVerifier)
     */
    public void setInputVerifier(InputVerifier inputVerifier) {
	if (inputVerifier == null) {
	    super.setInputVerifier(null);
	    return;
	}

	if (this.getInputVerifier() instanceof InputVerifierWrapper) {
	    ((InputVerifierWrapper) getInputVerifier()).addInputVerifier(inputVerifier);
	    return;
	}
	// On the first extra verifier, the validator and the new verifier are wrapped together, with
	// the validator running first.
	if (this.getInputVerifier() instanceof InputValidator) {
	    InputVerifierWrapper verifier = this.new InputVerifierWrapper();
	    verifier.addInputVerifier(this.getInputVerifier());
	    verifier.addInputVerifier(inputVerifier);
	    inputVerifier = verifier;
	}

	super.setInputVerifier(inputVerifier);
    }

    class InputVerifierWrapper extends InputVerifier {

	private ArrayList m_verifiers = new ArrayList();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
	 */
	public boolean verify(JComponent input) {
	    // Runs in insertion order and returns false at the first rejection. An empty wrapper
	    // accepts.
	    for (int i = 0; i < m_verifiers.size(); i++) {
		boolean b = ((InputVerifier) m_verifiers.get(i)).verify(input);
		if (!b) {
		    return b;
		}
	    }
	    return true;
	}

	public void addInputVerifier(InputVerifier verifier) {
	    m_verifiers.add(verifier);
	}

	public void removeInputVerifier(InputVerifier verifier) {
	    m_verifiers.remove(verifier);
	}

    }

}
