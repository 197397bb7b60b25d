/*
 * Lets ScrollablePanel mark one of its children as selected or not, and read that mark back.
 */
package org.wellevia.swingext.gui;

public interface SelectablePanel {

	public void setSelected(boolean sel);
	public boolean isSelected();
}
