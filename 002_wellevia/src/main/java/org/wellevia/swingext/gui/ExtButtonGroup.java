/*
 * Extends a Swing button group so its members act as one keyboard stop. add takes Tab handling
 * away from each button and installs one shared key listener. Tab and Shift+Tab then leave the
 * group past its last or before its first button, and arrow keys move focus between neighbours in
 * insertion order. remove undoes both steps, and enable and visible flags are pushed to every
 * current member.
 */
package org.wellevia.swingext.gui;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class ExtButtonGroup extends ButtonGroup {
	
	private String m_toolTipText;
	
	/**
	 * Shared by every member; the cast of the event source relies on the listener sitting only on
	 * buttons that add has handled.
	 */
	class KeyEventHandler extends KeyAdapter {
		/**
		 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_TAB) {
				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

				if(e.isShiftDown()) {
					// Focus moves from the group's ends, not from the pressed button, so Tab from
					// any member leaves the whole group.
					kfm.focusPreviousComponent(buttons.firstElement());
				}
				else {
					kfm.focusNextComponent(buttons.lastElement());
				}
			}
			else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_DOWN) {
				AbstractButton btn = (AbstractButton) e.getSource();
				// Left and Down step back; at the first button previous gives null and focus stays
				// where it is.
				AbstractButton prev = previous(btn);
				if(prev != null) {
					prev.requestFocusInWindow();
				}
			}
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_UP) {
				AbstractButton btn = (AbstractButton) e.getSource();
				AbstractButton next = next(btn);
				if(next != null) {
					next.requestFocusInWindow();
				}
			}
		}
	}

	private KeyEventHandler m_keyHandler = new KeyEventHandler();
	
	/**
	 * Constructor for ExtButtonGroup.
	 */
	public ExtButtonGroup() {
		super();
	}
	
	public void add(AbstractButton button) {
		super.add(button);

		// The group tooltip is read only when a button is added, so a later setToolTipText does
		// not reach buttons already in the group.
		if(button.getToolTipText() == null) {
			button.setToolTipText(m_toolTipText);
		}
		
		// With traversal keys disabled, Tab reaches keyPressed as an ordinary key event instead of
		// being taken by the focus manager.
		button.setFocusTraversalKeysEnabled(false);
		button.addKeyListener(m_keyHandler);
	}
	
	public void remove(AbstractButton button) {
		super.remove(button);
		button.setFocusTraversalKeysEnabled(true);
		button.removeKeyListener(m_keyHandler);
	}
	
	public Iterator iterator() {
		return buttons.iterator();
	}
	
	AbstractButton next(AbstractButton button) {
		int idx = buttons.indexOf(button);
		
		if(idx != -1 && idx + 1 < buttons.size()) {
			return buttons.get(++idx);
		}

		return null;
	}
	
	AbstractButton previous(AbstractButton button) {
		int idx = buttons.indexOf(button);
		
		if(idx > 0) {
			return buttons.get(--idx);
		}
		
		return null;
	}

	/**
	 * Gets the toolTipText.
	 * @return Returns a String
	 */
	public String getToolTipText() {
		return m_toolTipText;
	}

	/**
	 * Sets the toolTipText.
	 * @param toolTipText The toolTipText to set
	 */
	public void setToolTipText(String toolTipText) {
		m_toolTipText = toolTipText;
	}
	
	public void setEnabled(boolean enabled) {
		Iterator it = iterator();

		while(it.hasNext()) {
			((AbstractButton) it.next()).setEnabled(enabled);
		}
	}
	
	public void setVisible(boolean visible) {
		Iterator it = iterator();

		while(it.hasNext()) {
			((AbstractButton) it.next()).setVisible(visible);
		}
	}
}
