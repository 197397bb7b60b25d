/*
 * Builds a find panel or a find-and-replace panel. The constructor picks the mode, and init lays
 * out the text fields in the centre with a FormAction button bar below that reports to the
 * supplied Form handler. getResult turns the typed text into a Find. In find mode only txtFind is
 * created, so txtReplace stays null and the resulting Find carries no replacement.
 */
package org.wellevia.swingext.find;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;

public class FindPane extends JPanel
{
	/**
	 * Mode flags are distinct bits, so REPLACE is 2.
	 */
	public static final int FIND = 1;
	public static final int REPLACE = FIND << 1;

	private int m_type;
	private Form m_handler;
	private String m_title;
	private JTextField txtFind;
	private JTextField txtReplace;

	public FindPane( Form handler )
	{
		this( handler, FIND );
	}

	public FindPane( Form handler, int type )
	{
		m_handler = handler;
		m_type = type;

		init();
	}

	private void init()
	{
		setLayout( new BorderLayout() );
		setTitle( m_type );

		// Only replace mode shows the Undo button, relabeled as Replace All.
		FormAction fa = new FormAction( m_handler, m_type == FIND ? FormAction.BTN_OK_CANCEL | FormAction.BTN_APPLY : FormAction.BTN_ALL );

		// Only the exact REPLACE value builds the replace fields; any other type gets the find
		// field alone.
		if ( m_type == REPLACE )
		{
			add( getReplace(), BorderLayout.CENTER );
			fa.getButton( FormAction.BTN_APPLY ).setText( "Replace" );
			fa.getButton( FormAction.BTN_UNDO ).setText( "Replace All" );
		}
		else
		{
			add( getFind(), BorderLayout.CENTER );
			fa.getButton( FormAction.BTN_APPLY ).setText( "Find" );
		}

		add( fa, BorderLayout.SOUTH );
	}

	private JPanel getFind()
	{
		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

		// txtFind
		txtFind = new JTextField();
		txtFind.setColumns( 20 );

		JLabel lbl = new JLabel( "Find" );
		lbl.setDisplayedMnemonic( 'f' );
		lbl.setLabelFor( txtFind );

		pnl.add( lbl );
		pnl.add( txtFind );
		return pnl;
	}

	private JPanel getReplace()
	{
		JPanel root = new JPanel();
		root.setLayout( new BoxLayout( root, BoxLayout.Y_AXIS ) );
		// Reuses getFind, which assigns txtFind, so both modes read the search text from the same
		// field.
		root.add( getFind() );

		// txtReplace
		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		txtReplace = new JTextField();
		txtReplace.setColumns( 20 );

		JLabel lbl = new JLabel( "Replace with" );
		lbl.setDisplayedMnemonic( 'r' );
		lbl.setLabelFor( txtReplace );

		pnl.add( lbl );
		pnl.add( txtReplace );
		root.add( pnl );

		return root;
	}

	private void setTitle( int type )
	{
		// Any type other than FIND is titled as replace.
		if ( type == FIND )
			setTitle( "Find ..." );
		else
			setTitle( "Replace ..." );
	}

	/**
	 * The title is only stored here and read back through getTitle.
	 */
	public void setTitle( String title )
	{
		m_title = title;
	}

	public String getTitle()
	{
		return m_title;
	}

	public Find getResult()
	{
		// An empty find field yields null. In replace mode an empty replace field still gives a
		// non-null, empty replacement.
		if ( txtFind.getText().length() > 0 )
			return new Find( txtFind.getText(), txtReplace == null ? null : txtReplace.getText() );

		return null;
	}
}
