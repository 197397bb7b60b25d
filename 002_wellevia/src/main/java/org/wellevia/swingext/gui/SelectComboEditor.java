package org.wellevia.swingext.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.wellevia.util.StringHelper;

/**
 * Editor for an editable JComboBox that completes typed text with the first item starting with it,
 * ignoring case. The completed tail is left selected.
 */
public class SelectComboEditor implements ComboBoxEditor {
	class CaretHandler implements CaretListener {
		private String m_last;
		private boolean m_running;

		/**
		 * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
		 */
		public void caretUpdate(CaretEvent e) {
			// Setting the completion moves the caret itself; this flag stops that from starting
			// another lookup.
			if(m_running) {
				return;
			}
			
			final JTextField fld = (JTextField) e.getSource();
			final String txt = fld.getText();
			
			// Caret moves with unchanged text do nothing, so cursor keys do not re-complete. Nor
			// does text that already is an item, so its selection stays.
			if(m_last == null || !m_last.equals(txt)) {
				final String found = findItem(txt);
				
				if(found != null && !found.equals(txt)) {
					// Deferred so the text is replaced after the current edit has finished.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							m_running = true;
							m_editor.setText(found);
							// Selects the added part so further typing overwrites it. Typing "ab"
							// with an item "Abc" shows "Abc" with "c" selected.
							m_editor.select(txt.length(), found.length());
							m_running = false;
						}
					});
				}
				
				m_last = txt;
			}
		}
	}
	
	class FocusHandler implements FocusListener {

		/**
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			JTextField fld = (JTextField) e.getSource();
			fld.selectAll();
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Collapses the selection to the end so leftover completion text is no longer
			// highlighted.
			JTextField fld = (JTextField) e.getSource();
			int len = fld.getText().length();
			fld.select(len, len);
		}

	}

	private JTextField m_editor;

	private JComboBox m_box;

	/**
	 * Constructor for SelectComboEditor.
	 */
	public SelectComboEditor(JComboBox box) {
		super();
		
		if(box == null) {
			throw new IllegalArgumentException("an instance of JComboBox is required");
		}
		
		m_box = box;

		// Reuses the box's current editor component, which must be a JTextField or the cast fails.
		m_editor = (JTextField) m_box.getEditor().getEditorComponent();
		
		m_editor.addFocusListener(new FocusHandler());
		m_editor.addCaretListener(new CaretHandler());
	}

	/**
	 * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
	 */
	public void addActionListener(ActionListener l) {
		m_editor.addActionListener(l);
	}

	/**
	 * @see javax.swing.ComboBoxEditor#getEditorComponent()
	 */
	public Component getEditorComponent() {
		return m_editor;
	}

	/**
	 * @see javax.swing.ComboBoxEditor#getItem()
	 */
	public Object getItem() {
		return m_editor.getText();
	}

	/**
	 * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
	 */
	public void removeActionListener(ActionListener l) {
		m_editor.removeActionListener(l);
	}

	/**
	 * @see javax.swing.ComboBoxEditor#selectAll()
	 */
	public void selectAll() {
		m_editor.selectAll();
		m_editor.requestFocus();
	}

	/**
	 * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
	 */
	public void setItem(Object anObject) {
		if(anObject == null) {
			m_editor.setText("");
		}
		else {
			m_editor.setText(anObject.toString());
		}
	}
	
	private final String findItem(String txt) {
		if(StringHelper.isEmpty(txt)) {
			return null;
		}
		
		// Case is ignored and the item's own text is returned. The first match in list order
		// wins.
		String find = txt.toLowerCase();
		for(int i = 0; i < m_box.getItemCount(); i++) {
			String item = m_box.getItemAt(i).toString();
			String value = (item == null) ? null : item.toLowerCase();
			
			if(value.equals(find)) {
				return item;
			}
			else if(value.startsWith(find)) {
				return item;
			}
		}
			
		return null;
	}


}
