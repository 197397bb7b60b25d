/*
 * A BoxLayout panel for a scroll pane that lays children out along one axis, stretches across the
 * other to fit the viewport, and tracks which direct child holds focus. One focus handler sits on
 * the panel and on its focusable children and grandchildren. It maps a focused component to its
 * direct child of this panel, marks that child selected when it is a SelectablePanel, and records
 * its index, which remove and setSelectedIndex keep in step.
 */
package org.wellevia.swingext.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.UIManager;

public class ScrollablePanel extends JPanel implements Scrollable {
	/**
	 * getRoot gives null both for components outside this panel and for the panel itself, and the
	 * branches below depend on that.
	 */
	class FocusHandler implements FocusListener {

		/**
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			// Focus arriving from outside the panel first clears every selectable child, so no
			// mark is left over from an earlier visit.
			if(getRoot(e.getOppositeComponent()) == null) {
				boolean needRepaint = false;
				for(int i = 0; i < getComponentCount(); i++) {
					if(getComponent(i) instanceof SelectablePanel) {
						needRepaint = true;
						((SelectablePanel) getComponent(i)).setSelected(false);
					}
				}
				if(needRepaint) {
					repaint();
				}
			}
			
			Component root = getRoot(e.getComponent());
			// When the panel itself gains focus the root is null, so the index becomes -1.
			m_selectedIndex = findIndex(root);
			if(root instanceof SelectablePanel) {
				((SelectablePanel) root).setSelected(true);
				repaint();
			}
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			Component root = getRoot(e.getComponent());
			Component oppRoot = getRoot(e.getOppositeComponent());
			// Only a move between two different children clears the mark; when focus leaves the
			// panel altogether, the child stays selected and its index is kept.
			if((root != null && oppRoot != null) && (root != oppRoot)) {
				m_selectedIndex = -1;
				if(root instanceof SelectablePanel) {
					((SelectablePanel) root).setSelected(false);
					repaint();
				}
			}
		}

	}

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	
	private int m_orientation;
	/**
	 * Index of the selected direct child, or -1 for none.
	 */
	private int m_selectedIndex = -1;
	/**
	 * Filled on the first request and reused, so later changes to the children do not change the
	 * reported viewport size.
	 */
	private Dimension m_scrollableSize;
	private FocusHandler m_focusHandler;
	
	/**
	 * Constructor for ScrollablePanel.
	 */
	public ScrollablePanel(int orientation) {
		super();

		m_orientation = orientation;
		
		init();
	}
	
	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		
		if(getScrollableTracksViewportWidth()) {
			// In vertical mode the width adds the look-and-feel's scroll bar width.
			d.width += UIManager.getInt("ScrollBar.width");
		}
		
		return d;
	}

	/**
	 * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
	 */
	public Dimension getPreferredScrollableViewportSize() {
		if(m_scrollableSize == null) {
			m_scrollableSize = getPreferredSize();
		}

		return m_scrollableSize;
	}

	/**
	 * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One page is the full visible extent along the panel's own axis; the orientation argument
		// is ignored.
		if(m_orientation == VERTICAL) {
			return visibleRect.height;
		}
		
		return visibleRect.width;
	}

	/**
	 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
	 */
	public boolean getScrollableTracksViewportHeight() {
		return m_orientation == HORIZONTAL;
	}

	/**
	 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
	 */
	public boolean getScrollableTracksViewportWidth() {
		return m_orientation == VERTICAL;
	}

	/**
	 * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One step is the first child's size along the axis, so rows 24 pixels high scroll by 24;
		// an empty panel gives 0.
		if(getComponentCount() == 0) {
			return 0;
		}
		
		if(m_orientation == VERTICAL) {
			return getComponent(0).getSize().height;
		}
		
		return getComponent(0).getSize().width;
	}

	/**
	 * Listeners go on focusable direct children and on the focusable children one level down
	 * inside them. Deeper descendants get none.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if(comp instanceof Container) {
			for(int i = 0; i < ((Container) comp).getComponentCount(); i++) {
				Component cmp = ((Container) comp).getComponent(i);
				if(cmp.isFocusable()) {
					cmp.addFocusListener(m_focusHandler);
				}
			}
		}
		if(comp.isFocusable()) {
			comp.addFocusListener(m_focusHandler);
		}

		super.addImpl(comp, constraints, index);
	}
	
	public void remove(int index) {
		if(index == m_selectedIndex) {
			m_selectedIndex = -1;
		}
		// The children after the removed one move up by one.
		else if(index < m_selectedIndex) {
			// With child 3 selected, removing child 1 leaves the same child selected, now at index
			// 2.
			m_selectedIndex--;
		}

		super.remove(index);
	}
	
	public int getSelectedIndex() {
		return m_selectedIndex;
	}

	/**
	 * The new child is marked before the old one is cleared; -1 only clears. Any other
	 * out-of-range index throws from getComponent.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if(m_selectedIndex != selectedIndex) {
			if(selectedIndex != -1 && getComponent(selectedIndex) instanceof SelectablePanel) {
				((SelectablePanel) getComponent(selectedIndex)).setSelected(true);
			}
			if(m_selectedIndex != -1 && getComponent(m_selectedIndex) instanceof SelectablePanel) {
				((SelectablePanel) getComponent(m_selectedIndex)).setSelected(false);
			}
		}
		
		m_selectedIndex = selectedIndex;
	}
	
	/**
	 * Compares by identity among direct children only; null or a foreign component gives -1.
	 */
	private final int findIndex(Component cmp) {
		for(int i = 0; i < getComponentCount(); i++) {
			if(cmp == getComponent(i)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Walks up the parent chain to the component whose parent is this panel; running out of
	 * parents gives null.
	 */
	private final Component getRoot(Component cmp) {
		if(cmp == null) {
			return null;
		}
		
		if(cmp.getParent() == this) {
			return cmp;
		}
		
		return getRoot(cmp.getParent());
	}

	private void init() {
		m_focusHandler = new FocusHandler();

		addFocusListener(m_focusHandler);

		// HORIZONTAL lays children along X; any other value, VERTICAL included, lays them along Y.
		setLayout(new BoxLayout(this, (m_orientation == HORIZONTAL) ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
	}
}
