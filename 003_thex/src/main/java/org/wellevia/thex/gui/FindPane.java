/*
 * Builds a search dialog pane that collects a pattern, its type (HEX, ASC or FUN), a scope (ALL or
 * SEL) and a direction (FWD or BWD), each chosen through a radio group whose action commands the
 * code compares. OK, Apply and Cancel come from a FormAction bar, and each of them disposes the
 * enclosing window. OK and Apply turn the typed text into m_byte. Once the dialog closes, the
 * caller reads getBytes, isFindAll, getDirection and isSelectionOnly. Attaching a component
 * listener resets m_byte, so each showing starts with no pattern.
 */
package org.wellevia.thex.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;
import org.wellevia.swingext.gui.ExtButtonGroup;
import org.wellevia.util.HexHelper;
import org.wellevia.util.StringHelper;

public class FindPane extends JPanel implements Form {

	private JLabel m_message;
	private ExtButtonGroup m_type;
	private ExtButtonGroup m_scope;
	private ExtButtonGroup m_direct;
	private JComboBox m_text;
	private ResourceBundle m_resource;
	private FormAction m_actions;
	/**
	 * True only after Apply; performOk clears it, so OK reports a single search.
	 */
	private boolean m_findAll;
	/**
	 * The pattern from the last OK or Apply; null after Cancel, after empty text, or when the
	 * dialog is shown again.
	 */
	private byte [] m_byte;

	public FindPane() {
		super();
		init();
	}

	private void init() {
		m_resource = ResourceBundle.getBundle("org.wellevia.thex.resource.thex");
		setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		// One constraints object is reused for every cell. The message spans three columns on row
		// 0, the type buttons fill columns 0 to 2 on row 1, the editable combo spans four columns
		// on row 2, and the scope and direction panels share row 3.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.gridx = 0;
		gbc.gridy = 0;

		m_message = new JLabel();
		m_message.setText(m_resource.getString("FindForm.Message"));
		gbc.gridwidth = 3;
		p.add(m_message, gbc);
		gbc.gridy++;

		gbc.gridwidth = 1;
		m_type = new ExtButtonGroup();

		JRadioButton b = new JRadioButton(m_resource.getString("GotoForm.Type.Hex"));
		b.setMnemonic('h');
		b.setActionCommand("HEX");
		p.add(b, gbc);
		m_type.add(b);
		gbc.gridx++;

		b = new JRadioButton(m_resource.getString("FindForm.Type.Asc"));
		b.setMnemonic('a');
		b.setActionCommand("ASC");
		p.add(b, gbc);
		m_type.add(b);
		gbc.gridx++;

		b = new JRadioButton(m_resource.getString("GotoForm.Type.Func"));
		b.setMnemonic('f');
		b.setActionCommand("FUN");
		p.add(b, gbc);
		m_type.add(b);
		gbc.gridx = 0;
		gbc.gridy++;

		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		m_text = new JComboBox<Object>();
		m_text.setEditable(true);
		p.add(m_text, gbc);

		add(p, BorderLayout.CENTER);

		JPanel scope = new JPanel(new GridLayout(2, 1));
		scope.setBorder(BorderFactory.createTitledBorder(m_resource.getString("FindForm.Scope")));
		m_scope = new ExtButtonGroup();

		b = new JRadioButton(m_resource.getString("FindForm.Scope.All"));
		b.setMnemonic('l');
		b.setActionCommand("ALL");
		// GridLayout ignores the constraints object passed here, so the shared gbc only shapes
		// what is added to p.
		scope.add(b, gbc);
		m_scope.add(b);

		b = new JRadioButton(m_resource.getString("FindForm.Scope.Selection"));
		b.setMnemonic('s');
		b.setActionCommand("SEL");
		scope.add(b, gbc);
		m_scope.add(b);
		gbc.gridy++;
		gbc.gridwidth = 2;
		p.add(scope, gbc);

		JPanel direct = new JPanel(new GridLayout(2, 1));
		direct.setBorder(BorderFactory.createTitledBorder(m_resource.getString("FindForm.Direction")));
		m_direct = new ExtButtonGroup();

		b = new JRadioButton(m_resource.getString("FindForm.Direction.Forward"));
		b.setMnemonic('r');
		b.setActionCommand("FWD");
		direct.add(b, gbc);
		m_direct.add(b);

		b = new JRadioButton(m_resource.getString("FindForm.Direction.Backward"));
		b.setMnemonic('b');
		b.setActionCommand("BWD");
		direct.add(b, gbc);
		m_direct.add(b);
		gbc.gridx += 2;
		gbc.gridwidth = 2;
		p.add(direct, gbc);

		m_actions = new FormAction(this, FormAction.BTN_OK_CANCEL | FormAction.BTN_APPLY);
		add(m_actions, BorderLayout.SOUTH);

		// Each group starts on the element it enumerates first, which gives ALL, FWD and HEX in
		// the order the buttons were added.
		m_scope.setSelected(
				m_scope.getElements().nextElement().getModel(),
				true);

		m_direct.setSelected(
				m_direct.getElements().nextElement().getModel(),
				true);

		m_type.setSelected(
				m_type.getElements().nextElement().getModel(),
				true);
	}

	/**
	 * performOk resets m_findAll to false, so the flag has to be set after that call, not before
	 * it.
	 */
	public void performApply() {
		performOk();
		m_findAll = true;
	}

	/**
	 * Cancel clears m_byte, so getBytes reports no pattern.
	 */
	public void performCancel() {
		SwingUtilities.getWindowAncestor(this).dispose();
		m_byte = null;
	}

	/**
	 * The window is disposed before the text is read; its components still hold their values, so
	 * the conversion below sees what was typed.
	 */
	public void performOk() {
		m_findAll = false;
		SwingUtilities.getWindowAncestor(this).dispose();
		String ac = m_type.getSelection().getActionCommand();
		String value = ((JTextComponent) m_text.getEditor().getEditorComponent()).getText();
		if (StringHelper.isEmpty(value)) {
			m_byte = null;
			return;
		}
		// ASC text becomes its ISO-8859-1 bytes, one byte per character, so "AB" gives two bytes.
		// HEX text goes through HexHelper.decode.
		m_byte = null;
		if ("ASC".equals(ac))
			try {
				m_byte = value.getBytes("ISO-8859-1");
			} catch (Exception ex) {
			}
		else if ("HEX".equals(ac))
			m_byte = HexHelper.decode(value);
	}

	public void performUndo() {
	}

	/**
	 * Attaching a listener is used as the hook to set FormAction button 1 as the default button
	 * and to focus the text. The pane must already be inside a root pane at that point. Swing
	 * attaches it each time the dialog is packed, so a dialog closed by its window's close box
	 * leaves no bytes from an earlier search.
	 */
	public synchronized void addComponentListener(ComponentListener l) {
		super.addComponentListener(l);
		m_byte = null;
		JRootPane p = getRootPane();
		p.setDefaultButton(m_actions.getButton(FormAction.BTN_OK));
		m_text.requestFocus();
	}

	public byte[] getBytes() {
		return m_byte;
	}

	public Position.Bias getDirection() {
		// Any command other than FWD maps to Backward.
		return "FWD".equals(m_direct.getSelection().getActionCommand())
				? Position.Bias.Forward : Position.Bias.Backward;
	}

	public boolean isSelectionOnly() {
		return "SEL".equals(m_scope.getSelection().getActionCommand());
	}

	public void setDirection(Position.Bias direction) {
		// Any bias other than Backward, null included, selects the forward button.
		Enumeration<AbstractButton> enu = m_direct.getElements();
		// the forward button is the first element, the backward button the second
		if (direction != Position.Bias.Backward)
			m_direct.setSelected(enu.nextElement().getModel(), true);
		else {
			enu.nextElement();
			m_direct.setSelected(enu.nextElement().getModel(), true);
		}
	}

	public void setSelectionOnly(boolean select) {
		// False selects the first scope button (ALL); true skips it and selects the second (SEL),
		// mirroring isSelectionOnly.
		Enumeration<AbstractButton> enu = m_scope.getElements();
		if (!select)
			m_scope.setSelected(enu.nextElement().getModel(), true);
		else {
			enu.nextElement();
			m_scope.setSelected(enu.nextElement().getModel(), true);
		}
	}

	public boolean isFindAll() {
		return m_findAll;
	}

	/**
	 * The loop stops at the first button whose action command equals type. An unknown command
	 * leaves the selection as it is, and a null type throws NullPointerException from equals.
	 */
	public void setType(String type) {
		Iterator<AbstractButton> it = m_type.iterator();
		while (it.hasNext()) {
			AbstractButton b = it.next();
			if (type.equals(b.getActionCommand())) {
				m_type.setSelected(b.getModel(), true);
				break;
			}
		}
	}
}
