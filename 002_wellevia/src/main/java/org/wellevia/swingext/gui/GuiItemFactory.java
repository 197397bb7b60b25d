/*
 * Static helpers that build a menu with a mnemonic, or build a menu item from an Action and add it
 * straight to a menu or popup menu.
 */
package org.wellevia.swingext.gui;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class GuiItemFactory {
	private GuiItemFactory() {
	}
	
	public static final JMenu createMenu(String label, char mnemonic) {
		JMenu menu = new JMenu(label);
		menu.setMnemonic(mnemonic);
		return menu;
	}
	
	public static final JMenuItem createMenuItem(JMenuItem parent, Action action) {
		JMenuItem item = new JMenuItem(action);
		
		// The action's accelerator must be a KeyStroke or null, else this cast throws.
		item.setAccelerator((KeyStroke) action.getValue(Action.ACCELERATOR_KEY));

		// UIManager.getBoolean gives false when the key is unset, so icons are dropped unless the
		// look-and-feel defaults set it to true.
		boolean showIcon = UIManager.getBoolean("GuiItem.MenuItem.showIcon");
		if(!showIcon) {
			item.setIcon(null);
		}
		
		parent.add(item);

		return item;
	}

	public static final JMenuItem createMenuItem(JPopupMenu parent, Action action) {
		JMenuItem item = new JMenuItem(action);
		
		item.setAccelerator((KeyStroke) action.getValue(Action.ACCELERATOR_KEY));

		boolean showIcon = UIManager.getBoolean("GuiItem.MenuItem.showIcon");
		if(!showIcon) {
			item.setIcon(null);
		}
		
		parent.add(item);

		return item;
	}
}
