package org.wellevia.swingext.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that never takes keyboard focus and never triggers input verification, so clicking it
 * leaves focus where it was.
 */
public class OptionalButton extends JButton {
	/**
	 * Constructor for OptionalButton.
	 */
	public OptionalButton() {
		super();
		init();
	}
	
	/**
	 * Constructor for OptionalButton.
	 * @param icon
	 */
	public OptionalButton(Icon icon) {
		super(icon);
		init();
	}
	
	/**
	 * Constructor for OptionalButton.
	 * @param text
	 */
	public OptionalButton(String text) {
		super(text);
		init();
	}
	
	/**
	 * Constructor for OptionalButton.
	 * @param a
	 */
	public OptionalButton(Action a) {
		super(a);
		init();
	}
	
	/**
	 * Constructor for OptionalButton.
	 * @param text
	 * @param icon
	 */
	public OptionalButton(String text, Icon icon) {
		super(text, icon);
		init();
	}
	
	public boolean isFocusTraversable() {
		return false;
	}
	
	public boolean isRequestFocusEnabled() {
		return false;
	}
	
	/**
	 * Left empty so verification cannot be switched back on. init reaches the real setter through
	 * super.
	 */
	public void setVerifyInputWhenFocusTarget(boolean flag) {
	}
	
	private void init() {
		super.setVerifyInputWhenFocusTarget(false);
		super.setRequestFocusEnabled(false);
		super.setFocusable(false);
	}

}
