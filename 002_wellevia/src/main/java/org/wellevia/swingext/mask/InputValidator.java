/*
 * Contract for the mask validators: verify a component, report errors, and convert field text.
 */
package org.wellevia.swingext.mask;

import javax.swing.JComponent;

public interface InputValidator {

	public boolean verify(JComponent input);
	
	public String getErrorMessage();
	
	public String getString(String txt, Class c);
	
	public String getString(String textValue);
	
	public String getLocalizedMessage();
}
