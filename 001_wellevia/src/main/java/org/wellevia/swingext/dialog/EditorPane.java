package org.wellevia.swingext.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;

/** A single text edit pane to comfortable edit JTextFields or JTextAreas.
 *
 *  This Panel is usually wrapped by a JDialog or JInternalDialog.
 * 
 */
public class EditorPane extends JPanel implements Form
{
	/**
	 * The component being edited. Its text is replaced only on OK; Cancel leaves it unchanged.
	 */
	private JTextComponent m_txtComp;
	private JTextPane m_textArea;
	/**
	 * Any value of 0 or less means no limit, because performOk checks only values above 0.
	 */
	private int maxLength = -1;

	/** Programmatical Constructor of a single text pane.
	 *
	 * @param txtComponent The to edit JTextComponent.
	 * 
	 */
	public EditorPane(JTextComponent txtComponent)
	{
		m_txtComp = txtComponent;

		init();
	}

	/** Intializes the GUI.
	 */
	private void init()
	{
		setLayout(new BorderLayout());
		FormAction fa = new FormAction(this, FormAction.BTN_OK_CANCEL, ResourceBundle.getBundle("org.wellevia.swingext.resource.dialog"));
		add(fa, BorderLayout.SOUTH);

		m_textArea = new JTextPane();
		JScrollPane scroll = new JScrollPane();
		scroll.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), new BevelBorder(BevelBorder.LOWERED)));
		scroll.setViewportView(m_textArea);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setPreferredSize(getOneFifth());
		add(scroll, BorderLayout.CENTER);

		if (getRootPane() != null)
			getRootPane().setDefaultButton(fa.getButton(FormAction.BTN_OK));

		m_textArea.setText(m_txtComp.getText());
	}

	/** ApplyButtons on TextPanes are not usefull.
	 *
	 */
	public void performApply()
	{
	}

	/** Handles the OK-Button.
	 *
	 */
	public void performOk()
	{
		if (m_txtComp != null)
		{
			if (maxLength > 0)
			{
				int length = m_textArea.getText().length();
				if (length > maxLength)
				{
					ResourceBundle b = ResourceBundle.getBundle("org.wellevia.resource.messages", Locale.getDefault());
					JOptionPane.showMessageDialog(this, b.getString("EditorPane.length"));

					// The characters beyond the limit are highlighted so the user can see what to
					// remove.
					m_textArea.select(maxLength, length);
					m_textArea.requestFocus();
					return;
				}
			}

			String text = m_textArea.getText();
			// A JTextField holds a single line, so each newline becomes a space: "a\nb" becomes "a
			// b".
			if (m_txtComp instanceof JTextField)
				text = text.replace('\n', ' ');
			m_txtComp.setText(text);
		}
		close();
	}

	/** Undo is not possible here.
	 *
	 */
	public void performUndo()
	{
	}

	/** Simply closes this panel.
	 *
	 */
	public void performCancel()
	{
		close();
	}

	private Dimension getOneFifth()
	{
		Dimension d = getToolkit().getScreenSize();
		// The preferred size is a third of the screen width and a fifth of its height. A 1920x1080
		// screen gives 640x216.
		d.height /= 5;
		d.width /= 3;
		return d;
	}

	/** Encapsulates a static call to Dialog Displaying. The JTextComponent is
	 *  corrected via the instance.
	 *
	 * @param parent
	 * @param cmp  A JTextComponent for display.
	 * @param title
	 *
	 * @return The same JTextComponent but corrected.
	 *
	 */
	public static JTextComponent showDialog(Component parent, JTextComponent cmp, String title)
	{
		// The client property "large" sets the length limit. It can be an Integer or a String of
		// digits; any other value sets no limit.
		Object large = cmp.getClientProperty("large");

		EditorPane edit = new EditorPane(cmp);
		if (large != null)
		{
			if (large instanceof String && ((String) large).matches("\\d+"))
				edit.setMaxLength(Integer.parseInt((String) large));
			else if (large instanceof Integer)
				edit.setMaxLength(((Integer) large).intValue());
		}

		DialogHelper.showDialog(parent, edit, title);

		// The same component that was passed in. With the modal dialog its text has already been
		// updated, or left as it was if the user cancelled.
		return edit.m_txtComp;
	}

	/** Encapsulates a static call to Dialog Displaying. The JTextComponent is
	 *  corrected via the instance.
	 *
	 * @param parent
	 * @param cmp  A JTextComponent for display.
	 * @param title
	 *
	 * @return The same JTextComponent but corrected.
	 *
	 */
	public static JTextComponent showInternalDialog(Component parent, JTextComponent cmp, String title)
	{
		Object large = cmp.getClientProperty("large");

		EditorPane edit = new EditorPane(cmp);
		if (large != null)
		{
			if (large instanceof String && ((String) large).matches("\\d+"))
				edit.setMaxLength(Integer.parseInt((String) large));
			else if (large instanceof Integer)
				edit.setMaxLength(((Integer) large).intValue());
		}

		DialogHelper.showInternalDialog(parent, edit, title, null);

		return edit.m_txtComp;
	}

	/** Retrieves the set maxLength.
	 *
	 * @return -1 for no limitation or a number of maximal chars.
	 *
	 */
	public int getMaxLength()
	{
		return maxLength;
	}

	/** Define the max allowed length of the content.
	 *
	 * @param i
	 *
	 */
	public void setMaxLength(int i)
	{
		maxLength = i;
	}

	/** We end this dialog. We check if this dialog is internal or external.
	 *
	 */
	private void close()
	{
		if (getRootPane().getParent() instanceof JInternalFrame)
			((JInternalFrame) getRootPane().getParent()).doDefaultCloseAction();
		else
			SwingUtilities.getWindowAncestor(this).dispose();
	}
}
