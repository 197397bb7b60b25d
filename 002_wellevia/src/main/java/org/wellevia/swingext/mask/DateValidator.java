/*
 * Checks a JTextField for a date in m_mask under m_locale, with strict parsing. Text that fails is
 * retried through DateHelper.toDate and rewritten in the mask's pattern. getString turns field
 * text into the canonical "dd-MMM-yyyy" or "yyyyMMdd" form.
 */
package org.wellevia.swingext.mask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.wellevia.util.DateHelper;

public class DateValidator extends InputVerifier implements InputValidator {

    private String m_mask = "dd-MMM-yyyy";

    private Locale m_locale = Locale.getDefault();

    private Exception m_ex;

    public DateValidator() {
    }

    public DateValidator(Locale locale) {
	m_locale = locale;
    }

    public DateValidator(Locale locale, String mask) {
	m_locale = locale;
	m_mask = mask;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    public boolean verify(JComponent input) {
	// Rejects non-text-fields without recording an exception.
	if (!(input instanceof JTextField))
	    return false;

	JTextField txt = (JTextField) input;

	String inTxt = txt.getText();

	if (inTxt == null || inTxt.length() == 0)
	    return true; // empty values are allowed

	SimpleDateFormat sdf = new SimpleDateFormat(m_mask, m_locale);
	// Non-lenient parsing makes a day past the month's end fail instead of rolling into the next
	// month.
	sdf.setLenient(false);
	try {
	    sdf.parse(inTxt);
	    return true;
	} catch (ParseException pex) {
	    try {
		Date dt = findFormat(inTxt);
		// On a MaskedField this setText re-runs verification, and the field's equality check stops
		// the loop.
		txt.setText(sdf.format(dt));
		return true;
	    } catch (MaskException mex) {
		m_ex = mex;
		return false;
	    }
	}

    }

    private Date findFormat(String txt) throws MaskException {
	try {
	    return DateHelper.toDate(txt, m_locale);
	} catch (NumberFormatException nfex) {
	    // Maps DateHelper's NumberFormatException to NOT_VALID_DATE.
	    throw new MaskException(MaskException.NOT_VALID_DATE);
	}
    }

    public String getErrorMessage() {
	// Reports the last failure stored by verify.
	return m_ex.getMessage();
    }

    public String getString(String txt) {
	return this.getString(txt, Date.class);
    }

    public String getString(String txt, Class c) {
	// Empty or null text yields null, as does unparseable text.
	if (txt == null || txt.length() == 0)
	    return null;

	if (c == Date.class) {
	    SimpleDateFormat sdf;
	    try {
		// Text in the default mask is already canonical and is returned without parsing.
		if (m_mask.equals("dd-MMM-yyyy")) {
		    return txt;
		}
		sdf = new SimpleDateFormat(m_mask);
		Date d = sdf.parse(txt);
		sdf.applyPattern("dd-MMM-yyyy");
		return sdf.format(d);
	    } catch (ParseException pex) {
		pex.printStackTrace();
	    }
	} else {
	    SimpleDateFormat sdf;
	    try {
		sdf = new SimpleDateFormat(m_mask);
		Date d = sdf.parse(txt);
		// For any class other than Date, the value is reformatted to yyyyMMdd.
		sdf.applyPattern("yyyyMMdd");
		return sdf.format(d);
	    } catch (ParseException pex) {
		pex.printStackTrace();
	    }

	}
	return null;
    }

    public String getLocalizedMessage() {
	return m_ex.getLocalizedMessage();
    }

}
