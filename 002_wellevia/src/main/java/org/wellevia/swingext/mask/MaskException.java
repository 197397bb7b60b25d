/*
 * An exception that carries either a message or an error code. getMessage maps each code to
 * English text, and getLocalizedMessage looks it up in a bundle, falling back to that English
 * text.
 */
package org.wellevia.swingext.mask;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.wellevia.util.StringHelper;

public class MaskException extends Exception {

	public static final int VALUE_TO_LARGE = 1;

	public static final int NOT_VALID_NUMBER = 100;

	public static final int DOESNT_COMPLY = 200;

	public static final int NOT_VALID_DATE = 300;

	private int errorNo;
	
	public MaskException() {
	}

	public MaskException(int errorNo) {
		this.errorNo = errorNo;
	}
	
	public MaskException(String s) {
		super(s);
	}
	
	public int getErrorNo(){
		return errorNo;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// A code of 0 means the no-argument or String constructor was used, so Throwable's message
		// applies.
		if (errorNo == 0)
			return super.getMessage();
		switch (errorNo) {
		case NOT_VALID_NUMBER:
			return "Not a valid number";
		case VALUE_TO_LARGE:
			return "Value is too large for field";
		case DOESNT_COMPLY:
			return "Value doesn't comply with mask";
		case NOT_VALID_DATE:
			return "Not a valid date";
		default:
			return "Unknown MaskException";
		}
	}

	public String getLocalizedMessage() {
		if (errorNo == 0) return super.getLocalizedMessage();
		ResourceBundle rb = ResourceBundle.getBundle("org.wellevia.swingext.resource.messages", Locale.getDefault());
		// The key is "MaskException." plus the code passed through StringHelper.leftPad with "0"
		// and 5.
		String key = "MaskException." + StringHelper.leftPad(String.valueOf(errorNo), "0", 5);
		try{
			return rb.getString(key);
		}catch(MissingResourceException mrex){
			// If the bundle lacks the key, the English text from getMessage is used.
			return getMessage();
		}
	}

}
