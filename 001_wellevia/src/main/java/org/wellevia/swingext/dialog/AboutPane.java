package org.wellevia.swingext.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.wellevia.swingext.gui.IconFactory;
import org.wellevia.util.StringHelper;

/**
 * The Class AboutPane, shows a dialog with information about a software package.
 */
public class AboutPane extends JPanel {

	/** The frame grid bag constraints. */
	private GridBagConstraints m_gbc;
	
	private class ActionEventHandler implements ActionListener	{

		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == m_ok) 
				close();
		}
	}

	/** The title. */
	private JLabel m_title = new JLabel();

	/** The version. */
	private JLabel m_version = new JLabel();

	/** The date. */
	private JLabel m_date = new JLabel();

	/** The author. */
	private JLabel m_author = new JLabel();

	/** The text. */
	private JTextPane m_text = new JTextPane();

	/** The logo. */
	private JLabel m_logo = new JLabel();

	/** The logos of the contributors. */
	private List m_licLogo = new ArrayList();

	/** disposes the dialog */
	private JButton m_ok;

	/** The text areas for the contributors. */
	private List m_licText = new ArrayList();

	/** Notinit, set to false after init() has been called. */
	private boolean notInit=true;

	/**
	 * Instantiates a new about pane view with empty fields.
	 */
	public AboutPane() {
	}

	/**
	 * Instantiates a new about pane view with empty fields, the properties are not used.
	 *
	 * @param prop the properties
	 */
	public AboutPane(Properties prop) {
	}
	
	/**
	 * Initialize all graphical elements.
	 */
	private void init() {
		setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		setLayout(new GridBagLayout());

		m_ok = new JButton("Ok");
		m_ok.addActionListener(new ActionEventHandler());
		m_ok.setMnemonic('o');
		
		m_gbc = new GridBagConstraints();
		m_gbc.insets = new Insets(2, 5, 2, 5);
		m_gbc.anchor = GridBagConstraints.WEST;
		
		m_text.setEditable(false);
		m_text.setForeground(Color.black);
		m_text.setBackground(getBackground()); // use the panel background
		m_text.setVisible(true);

		// Column 0 holds the logo over rows 0 to 3. Labels go in column 1 and values in column 2,
		// and the title spans both.
		layoutItem(m_logo, 0, 0, 1, 4); // In first column the logo, others below each other
		layoutItem(m_title, 1, 0, 2, 1);
		layoutItem(getLabel("version "), 1, 1, 1, 1); // labels in second column, data in third
		layoutItem(m_version, 2, 1, 1, 1);
		layoutItem(getLabel("date "), 1, 2, 1, 1);
		layoutItem(m_date, 2, 2, 1, 1);
		layoutItem(getLabel("author "), 1, 3, 1, 1);
		layoutItem(m_author, 2, 3, 1, 1);

		layoutItem(new JPanel(), 0, 4, 4, 1); // a space
		
		// The text area is added only if text was set before layout. A later setText cannot make
		// it appear.
		if (!StringHelper.isEmpty(m_text.getText())) {
			// show the text in a scrollpane
			JScrollPane scroll = new JScrollPane(m_text);
			scroll.setMinimumSize(new Dimension(400, 100));
			scroll.setPreferredSize(new Dimension(400, 100));
			layoutItem(scroll, 1, 5, 3, 1);
			m_text.setCaretPosition(0); // Go to the top
		}
		layoutItem(new JPanel(), 0, 6, 4, 1); // a space
		// m_licLogo and m_licText always grow together in addContributor, so index i pairs a logo
		// with its text.
		int contr = m_licText.size();
		for (int i = 0; i < contr; i++) {
			// for each contributor show the logo followed by the text 
			layoutItem((JComponent) m_licLogo.get(i), 0, 7 + i, 1, 1);
			layoutItem((JComponent) m_licText.get(i), 1, 7 + i, 3, 1);
		}

		// OK button at bottom right
		m_gbc.gridx = 3;
		// The button goes in the row after the last contributor. With 2 contributors in rows 7 and
		// 8, it lands in row 9.
		m_gbc.gridy = 7 + contr;
		m_gbc.gridwidth = 1;
		m_gbc.gridheight = 1;
		m_gbc.anchor = GridBagConstraints.EAST; // Add ok button at the right side
		m_gbc.insets = new Insets(2, 5, 2, 8);
		add(m_ok, m_gbc);

		notInit = false;
	}

	/**
	 * Layout a component with m_gbc at the right constraints.
	 *
	 * @param cmp the component to layout
	 * @param x the table column
	 * @param y the table row
	 * @param w the table num columns
	 * @param h the table num rows
	 */
	private void layoutItem(final JComponent cmp, final int x, final int y, final int w, final int h) {
		// Only position and span change here. Anchor, fill and insets carry over from earlier
		// settings, and add() copies the constraints, so reusing m_gbc is fine.
		m_gbc.gridx = x;
		m_gbc.gridy = y;
		m_gbc.gridwidth = w;
		m_gbc.gridheight = h;
		add(cmp, m_gbc);
	}

	/**
	 * Components are laid out on the first size query, for example from pack(). Setters called
	 * after that replace fields whose components were never added, so they have no visible effect.
	 */
	public Dimension getPreferredSize() {
		if(notInit ){
			init();
		}
		return super.getPreferredSize();
	}

	/**
	 * Find parent frame, or internal frame and close the dailog.
	 */
	private void close() {
		// In an internal frame the root pane's parent is the JInternalFrame itself, which must be
		// closed through its default close action.
		if (getRootPane().getParent() instanceof JInternalFrame) {
			((JInternalFrame) getRootPane().getParent()).doDefaultCloseAction();
		} else {
			SwingUtilities.getWindowAncestor(AboutPane.this).dispose();
		}
	}

	private JLabel getLabel(String text) {
		JLabel lbl = new JLabel(text);
		lbl.setForeground(Color.black);
		lbl.setBackground(getBackground());
		return lbl;
	}

	/**
	 * Adds the logo icon file, standard border around the icon is assumed.
	 * @param fileName
	 */
	public void setLogo(final String fileName) {
		setLogo(fileName, true);
	}

	/**
	 * Adds the logo icon file, when standard border is true a border around the icon is added.
	 * @param fileName
	 * @param border 
	 */
	public void setLogo(final String fileName, boolean border) {
		// This replaces the logo label, so it must be called before the first layout.
		m_logo = getLabel(null);
		if(border){
			m_logo.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createBevelBorder(BevelBorder.LOWERED),
					BorderFactory.createEmptyBorder( 5, 5, 5, 5)));
		}	
		m_logo.setIcon(IconFactory.createIcon(fileName, 64));
	}

	/**
	 * Sets the title of the about dialog, shown in a large bold font.
	 *
	 * @param title the new title
	 */
	public void setTitle(final String title) {
		m_title = getLabel(title);
		m_title.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		// The title is shown bold at 30 points.
		Font f = m_title.getFont().deriveFont(Font.BOLD, 30F);
		m_title.setFont(f);
	}

	/**
	 * Sets the version.
	 *
	 * @param version the new version
	 */
	public void setVersion(final String version) {
		m_version = getLabel(version);
	}

	/**
	 * Sets the date.
	 *
	 * @param date the new date
	 */
	public void setDate(final String date) {
		m_date = getLabel(date);
	}

	/**
	 * Sets the author.
	 *
	 * @param author the new author
	 */
	public void setAuthor(final String author) {
		m_author = getLabel(author);
	}

	/**
	 * Sets the text.
	 *
	 * @param text the new text
	 */
	public void setText(final String text) {
		m_text.setText(text);

	}
	
	/**
	 * Looks for a class resource first, relative to this class's package unless the name starts
	 * with '/', and falls back to a file path.
	 */
	private String getTextfromFile(final String fileName) throws IOException{
		try {
			// NPE is happening when resource is not found!
			InputStream resource = getClass().getResourceAsStream(fileName);
			if(resource == null){
				File f = new File(fileName);
				if(f.exists()){
					resource = new FileInputStream(f);
				}
			}
			BufferedReader bfr = new BufferedReader(new InputStreamReader(resource));
			StringBuffer sb = new StringBuffer();
			String line = bfr.readLine();
			while (line != null) {
				// Every line ends with '\n' whatever the source used, so "a\r\nb" becomes
				// "a\nb\n".
				sb.append(line).append('\n');
				line = bfr.readLine();
			}
			bfr.close();
			return sb.toString();
		} catch (NullPointerException npex) {
			// No resource and no file leaves the stream null. The reader then throws, and that is
			// reported as a missing file.
			throw new FileNotFoundException("File " + fileName + " cannot be found.");
		}
		
	}

	/**
	 * Sets the text from a resource or file.
	 *
	 * @param fileName the name of the resource or file containing the text
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void setTextfromFile(final String fileName) throws IOException {
		setText(getTextfromFile(fileName));
	}


	/**
	 * Adds a contributor with a logo and a text.
	 *
	 * @param logoFile the logo file, can be null
	 * @param text the text
	 */
	public void addContributor(final String logoFile, final String text) {
		// A null logoFile still adds an empty label, so the contributor's text stays in column 1.
		JLabel logo = getLabel(null);
		if(logoFile != null){
			logo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			logo.setIcon(IconFactory.createIcon(logoFile, 64));
		}
		m_licLogo.add(logo);
		JTextPane licentie = new JTextPane();
		licentie.setForeground(Color.black);
		licentie.setBackground(getBackground()); // use the panel background
		licentie.setEditable(false);
		licentie.setText(text);
		licentie.setAutoscrolls(true);
		// Clearing the selection at 0 keeps the pane scrolled to the top of the text.
		licentie.setSelectionStart(0);
		licentie.setSelectionEnd(0);
		JScrollPane pane = new JScrollPane(licentie);
		pane.setMinimumSize(new Dimension(400, 100));
		pane.setPreferredSize(new Dimension(400, 100));
		m_licText.add(pane);
	}

	/**
	 * Adds a contributor with the text read from a resource or file.
	 *
	 * @param logoFile the logo file, can be null
	 * @param textFile the resource or file containing the text
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void addContributorFile(final String logoFile, final String textFile)
			throws IOException {
		addContributor(logoFile, getTextfromFile(textFile));
	}
	
	public static void showDialog(Component parent){
		AboutPane pane = new AboutPane();
		DialogHelper.showDialog(parent, pane, "About");
	}
	
	public static void showInternalDialog(Component parent, String title, Icon icon){
		AboutPane pane = new AboutPane();
		DialogHelper.showInternalDialog(parent, pane, title, icon);
	}
}
