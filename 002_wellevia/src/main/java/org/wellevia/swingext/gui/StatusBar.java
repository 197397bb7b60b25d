/*
 * Builds a status bar panel split into two equal halves. The left half shows free status text, and
 * the right half holds three equal cells for file, document and input status beside a
 * right-aligned info cell. Setters write label text directly. Document and input status can also
 * be set from integer codes, and the input code is read back by matching the label text.
 */
package org.wellevia.swingext.gui;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This class provides a <code>JPanel</code> that can be used for the
 * purpose of showing status text.
 */
public class StatusBar extends JPanel {
	public static final int EMPTY = 0;
	public static final int CHANGED = 1;
	public static final int NEW = 2;
	
	public static final int INSERT = 91;
	public static final int REPLACE = 92;
	
	private JLabel m_statusText;
	private JLabel m_fileStatus;
	private JLabel m_docStatus;
	private JLabel m_inputStatus;
	private JLabel m_infoRight;

	/**
	 * Creates a new <code>StatusBar</code> instance.
	 */
	public StatusBar() {
		super();
		init();
	}

	/**
	 * Performs the construction of the component.
	 */
	private void init() {
		// One GridLayout instance serves all three panels; with one row fixed, each panel gets as
		// many equal columns as it has children, so pnl2 with three labels gets three cells.
		GridLayout gl = new GridLayout(1, 2);

		setBorder(new EmptyBorder(2, 0, 1, 0));
		setLayout(gl);

		// One border instance is shared by all five labels.
		CompoundBorder lowered = new CompoundBorder(new BevelBorder(BevelBorder.LOWERED),
																								new EmptyBorder(0, 3, 0, 3));
		
		JPanel pnl2 = new JPanel();
		pnl2.setLayout(gl);

		m_fileStatus = getLabel();
		m_fileStatus.setBorder(lowered);
		m_fileStatus.setName("fileStatus");
		pnl2.add(m_fileStatus);

		m_docStatus = getLabel();
		m_docStatus.setBorder(lowered);
		m_docStatus.setHorizontalAlignment(JLabel.CENTER);
		m_docStatus.setName("documentStatus");
		pnl2.add(m_docStatus);

		m_inputStatus = getLabel();
		m_inputStatus.setText(" ");
		m_inputStatus.setBorder(lowered);
		m_inputStatus.setName("inputStatus");
		pnl2.add(m_inputStatus);
		
		JPanel pnl1 = new JPanel();
		pnl1.setLayout(gl);
		pnl1.add(pnl2);

		m_infoRight = getLabel();
		m_infoRight.setBorder(lowered);
		m_infoRight.setName("infoRight");
		m_infoRight.setHorizontalAlignment(JLabel.RIGHT);
		pnl1.add(m_infoRight);

		m_statusText = getLabel();
		m_statusText.setBorder(lowered);
		m_statusText.setName("statusText");

		// Added in this order so the status text fills the left half and the nested panels fill
		// the right half.
		add(m_statusText);
		add(pnl1);
	}

	/**
	 * Creates a black label using this panel's font.
	 */
	private JLabel getLabel() {
		JLabel lbl = new JLabel();
		lbl.setFont(this.getFont());
		lbl.setForeground(Color.black);
		
		return lbl;
	}

	/**
	 * Sets the status text for this <code>StatusBar</code>.
	 *
	 * @param text the new status text for this <code>StatusBar</code>
	 */
	public void setStatusText(String text) {
		m_statusText.setText(text);
	}

	public void setFileStatus(String text) {
		m_fileStatus.setText(text);
	}
	
	public void setDocumentStatus(int docStat) {
		switch(docStat) {
			case EMPTY:
				m_docStatus.setText("");
				break;

			case CHANGED:
				m_docStatus.setText("CHANGED");
				break;

			case NEW:
				m_docStatus.setText("NEW");
				break;
				
			// Unknown codes leave the current text unchanged.
			default:
				break;
		}
	}
	
	public void setDocumentStatus(String text) {
		m_docStatus.setText(text);
	}

	public void setInputStatus(String text) {
		m_inputStatus.setText(text);
	}

	public int getInputStatus() {
		// Only the exact texts written by setInputStatus(int) map back; any other text, including
		// the initial single space, gives EMPTY.
		if("INS".equals(m_inputStatus.getText())) {
			return INSERT;
		}
		else if("REV".equals(m_inputStatus.getText())) {
			return REPLACE;
		}
		return EMPTY;
	}

	public void setInputStatus(int inputStatus) {
		if(inputStatus == INSERT) {
			setInputStatus("INS");
		}
		else {
			setInputStatus("REV");
		}
	}
	
	public void setInfoText(String text) {
		m_infoRight.setText(text);
	}

	protected JComponent getStatusTextComponent() {
		return m_statusText;
	}
}
