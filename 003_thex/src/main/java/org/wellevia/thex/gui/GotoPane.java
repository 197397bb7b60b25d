/*
 * Asks for an offset into a BinaryDocument and reports it through getPosition, which is -1 when
 * the dialog was cancelled or closed. setDocument must run first: it sets m_length, the exclusive
 * upper bound every check uses, fills in the message and selects the first type. The nested
 * TextVerify guards the combo's editor. performOk calls it again before it disposes the window and
 * parses the text into m_location.
 */
package org.wellevia.thex.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;
import org.wellevia.swingext.gui.ExtButtonGroup;
import org.wellevia.swingext.mask.CalculateParser;
import org.wellevia.thex.BinaryDocument;
import org.wellevia.util.StringHelper;

public class GotoPane extends JPanel implements Form {

	/**
	 * Reads m_type and m_length from the enclosing pane, so its verdict follows the current type
	 * and document.
	 */
	class TextVerify extends InputVerifier {

		CalculateParser m_calculate = new CalculateParser();

		public TextVerify() {
		}

		@Override
		public boolean verify(JComponent input) {
			JTextComponent tc = (JTextComponent) input;
			String value = tc.getText();
			if (StringHelper.isEmpty(value))
				return false;

			String ac = m_type.getSelection().getActionCommand();
			// The start value lies just past the end, so any text that fails to parse falls
			// through to a rejection; with an m_length of 100 it is 101.
			int location = m_length + 1;
			try {
				// HEX text gets a 0x prefix for Integer.decode, so "FF" gives 255, which is
				// accepted only when m_length is above 255.
				if ("HEX".equals(ac))
					location = Integer.decode("0x" + value);
				else {
					// Every type but HEX lands here, so DEC text may also be a calculation. The
					// parser's result is cast to int, which drops any fraction. The text is
					// rewritten to that decimal value only when it is in range, and that lets
					// performOk parse it with Integer.valueOf.
					if (m_calculate.isCalculation(value)) {
						try {
							location = (int) m_calculate.parsedouble(value);
							if (location >= 0 && location < m_length)
								tc.setText(String.valueOf(location));
						} catch (ParseException pex) {
						}
					} else
						location = Integer.parseInt(value);
				}
			} catch (NumberFormatException nfex) {
			}
			// Only an offset inside the document is accepted.
			return location >= 0 && location < m_length;
		}

	}

	private JLabel m_message;
	private ExtButtonGroup m_type;
	private JComboBox m_text;
	private ResourceBundle m_resource;
	/**
	 * m_location holds the chosen offset or -1; m_length is the document length taken in
	 * setDocument.
	 */
	private int m_location, m_length;
	private FormAction m_actions;

	public GotoPane() {
		super();
		init();
	}

	private void init() {
		m_resource = ResourceBundle.getBundle("org.wellevia.thex.resource.thex");
		setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.gridx = 0;
		gbc.gridy = 0;

		m_message = new JLabel();
		gbc.gridwidth = 3;
		p.add(m_message, gbc);
		gbc.gridy++;

		gbc.gridwidth = 1;
		m_type = new ExtButtonGroup();
		JRadioButton b = new JRadioButton(m_resource.getString("GotoForm.Type.Dec"));
		b.setActionCommand("DEC");
		b.setMnemonic('d');
		p.add(b, gbc);
		m_type.add(b);
		gbc.gridx++;

		b = new JRadioButton(m_resource.getString("GotoForm.Type.Hex"));
		b.setMnemonic('h');
		b.setActionCommand("HEX");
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
		((JTextComponent) m_text.getEditor().getEditorComponent()).setInputVerifier(new TextVerify());
		p.add(m_text, gbc);

		add(p, BorderLayout.CENTER);

		// Only OK and Cancel are offered, and performApply and performUndo do nothing.
		m_actions = new FormAction(this, FormAction.BTN_OK_CANCEL);
		add(m_actions, BorderLayout.SOUTH);
	}

	public void performApply() {
	}

	public void performCancel() {
		SwingUtilities.getWindowAncestor(this).dispose();
		m_location = -1;
	}

	/**
	 * HEX text is decoded as hex; DEC and FUN text are parsed as decimal. Enter reaches OK while
	 * the field keeps the focus, so the verifier runs here too: it rewrites a calculation to its
	 * decimal result, and text it refuses keeps the dialog open.
	 */
	public void performOk() {
		JTextComponent tc = (JTextComponent) m_text.getEditor().getEditorComponent();
		if (!tc.getInputVerifier().verify(tc))
			return;
		SwingUtilities.getWindowAncestor(this).dispose();
		String ac = m_type.getSelection().getActionCommand();
		// Reset first, so -1 remains if the text is empty.
		m_location = -1;
		String s = tc.getText();
		if ("HEX".equals(ac)) {
			if (!StringHelper.isEmpty(s))
				m_location = Integer.decode("0x" + s);
		} else {
			if (!StringHelper.isEmpty(s))
				m_location = Integer.valueOf(s);
		}
		// Only offsets above zero are added to the combo's list, so offset 0 is never kept there.
		if (m_location > 0)
			m_text.addItem(s);
	}

	public void performUndo() {
	}

	/**
	 * doc.getLength() becomes the exclusive upper bound, and MessageFormat puts it, as a decimal
	 * string, into the message's first argument. Each call also reselects the first enumerated
	 * type, which is DEC in the order the buttons were added.
	 */
	public void setDocument(BinaryDocument doc) {
		m_length = doc.getLength();
		String msg = m_resource.getString("GotoForm.Message");
		m_message.setText(MessageFormat.format(msg, String.valueOf(m_length)));
		m_type.setSelected(m_type.getElements().nextElement().getModel(), true);
	}

	/**
	 * Swing attaches a listener each time the dialog is packed; closing the dialog by its
	 * window's close box then leaves -1, as Cancel does.
	 */
	public synchronized void addComponentListener(ComponentListener l) {
		super.addComponentListener(l);
		m_location = -1;
		JRootPane p = getRootPane();
		p.setDefaultButton(m_actions.getButton(FormAction.BTN_OK));
		m_text.requestFocus();
	}

	public int getPosition() {
		return m_location;
	}
}
