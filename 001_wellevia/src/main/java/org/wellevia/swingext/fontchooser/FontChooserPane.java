/*
 * Lets the user pick a font family, style and size from three lists, previewing each combination
 * in a sample label and returning the choice through getResult. mFont holds the starting font and
 * later the outcome: OK and Apply store the current selection, Cancel clears it to null, and Undo
 * moves the lists back to it. Every list change goes through one shared listener that rebuilds a
 * font from all three lists, so previewing never touches mFont. OK, Apply and Cancel each close
 * the surrounding internal frame or window.
 */
package org.wellevia.swingext.fontchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.wellevia.swingext.dialog.DialogHelper;
import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;

public class FontChooserPane extends JPanel implements Form
{
	private javax.swing.JList listFont;
	private javax.swing.JList listStyle;
	private javax.swing.JList listSize;
	private javax.swing.JLabel lblExample;

	private Font mFont;

	private class SelectEventHandler implements ListSelectionListener
	{
		@Override
		public void valueChanged( ListSelectionEvent e )
		{
			updateExample( getSelectedFont() );
		}
	}

	public FontChooserPane()
	{
		this( null );
	}

	public FontChooserPane( Font f )
	{
		mFont = f;
		init();
	}

	/**
	 * getResult is read after DialogHelper.showDialog returns, so it reflects whichever of OK,
	 * Apply or Cancel ran before then, or the starting font if none did.
	 */
	public static Font showDialog( Component parent, Font f, String title )
	{
		FontChooserPane fc = new FontChooserPane( f );
		DialogHelper.showDialog( parent, fc, title );
		return fc.getResult();
	}

	public static Font showInternalDialog( Component parent, Font f, String title )
	{
		FontChooserPane fc = new FontChooserPane( f );
		DialogHelper.showInternalDialog( parent, fc, title, null );
		return fc.getResult();
	}

	private void init()
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		SelectEventHandler seh = new SelectEventHandler();

		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder( 5, 10, 5, 10 ) );

		listFont = new javax.swing.JList();
		listFont.setListData( ge.getAvailableFontFamilyNames() );
		listFont.addListSelectionListener( seh );
		javax.swing.JScrollPane pnlFont = new javax.swing.JScrollPane( listFont );
		pnlFont.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), "Font: " ), BorderFactory.createBevelBorder( BevelBorder.LOWERED ) ) );

		listStyle = new javax.swing.JList( new String[]
		{
			"Plain", "Italic", "Bold", "Bold Italic"
		} );
		listStyle.addListSelectionListener( seh );
		javax.swing.JScrollPane pnlStyle = new javax.swing.JScrollPane();
		pnlStyle.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), "Style: " ), BorderFactory.createBevelBorder( BevelBorder.LOWERED ) ) );
		pnlStyle.setViewportView( listStyle );

		listSize = new javax.swing.JList( new String[]
		{
			"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "48", "72"
		} );
		// The fixed cell width scales with the list's own font; e.g. a 12-point list font gives 36
		// pixels.
		listSize.setFixedCellWidth( 3 * listSize.getFont().getSize() );
		listSize.addListSelectionListener( seh );
		javax.swing.JScrollPane pnlSize = new javax.swing.JScrollPane();
		pnlSize.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), "Size: " ), BorderFactory.createBevelBorder( BevelBorder.LOWERED ) ) );
		pnlSize.setViewportView( listSize );

		JPanel pnlMain = new JPanel();
		pnlMain.setLayout( new BoxLayout( pnlMain, BoxLayout.X_AXIS ) );
		pnlMain.add( pnlFont );
		pnlMain.add( pnlStyle );
		pnlMain.add( pnlSize );

		JPanel pnl = new JPanel();
		lblExample = new javax.swing.JLabel( "AbCdEfGhiJkLmNoPqRsTuVwXyZ " );
		lblExample.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 10 ), "Example: " ), BorderFactory.createBevelBorder( BevelBorder.LOWERED ) ) );
		lblExample.setForeground( Color.black );
		pnl.setLayout( new BorderLayout() );
		pnl.add( pnlMain, BorderLayout.CENTER );
		pnl.add( lblExample, BorderLayout.SOUTH );
		add( pnl, BorderLayout.CENTER );
		add( new FormAction( this, FormAction.BTN_OK_CANCEL | FormAction.BTN_UNDO ), BorderLayout.SOUTH );

		// Runs last, after all three lists and the preview label exist, because selecting entries
		// fires the shared listener, which writes to lblExample.
		setSelectedFont( mFont );
	}

	public Font getResult()
	{
		return mFont;
	}

	private Font getSelectedFont()
	{
		Font f = null;
		try
		{
			String name = (String) listFont.getSelectedValue();
			int style = getStyle( listStyle.getSelectedIndex() );
			String s_size = (String) listSize.getSelectedValue();
			// With no size selected the size falls back to 10. With no style selected the index is
			// -1, which getStyle turns into plain.
			if ( s_size == null )
				s_size = "10";
			int size = Integer.parseInt( s_size );

			f = new Font( name, style, size );
		}
		catch ( Exception e )
		{
		}

		// Any exception leaves f null, so the previously stored font is returned instead.
		if ( f == null )
			f = mFont;

		return f;
	}

	private void setSelectedFont( Font f )
	{
		if ( f == null )
		{
			// A null font selects the first entry in every list, e.g. size 8.
			listFont.setSelectedIndex( 0 );
			listStyle.setSelectedIndex( 0 );
			listSize.setSelectedIndex( 0 );
		}
		else
		{
			// Selection only lands on an entry equal to the given value, so a size such as 13, or
			// a name that is not a listed family name, finds no entry.
			listFont.setSelectedValue( f.getName(), true );
			listStyle.setSelectedIndex( getIndex( f.getStyle() ) );
			listSize.setSelectedValue( String.valueOf( f.getSize() ), true );
		}

		updateExample( f );
	}

	/**
	 * Maps list rows, ordered Plain, Italic, Bold, Bold Italic, to Font style bits; -1 or any
	 * other index means plain.
	 */
	private int getStyle( int index )
	{
		switch ( index )
		{
			case 0:
				return Font.PLAIN;
			case 1:
				return Font.ITALIC;
			case 2:
				return Font.BOLD;
			case 3:
				return Font.BOLD | Font.ITALIC;
		}

		return Font.PLAIN;
	}

	/**
	 * Inverse of getStyle. Font.BOLD is 1 and Font.ITALIC is 2, so bold maps to row 2 and italic
	 * to row 1.
	 */
	private int getIndex( int style )
	{
		switch ( style )
		{
			case Font.PLAIN:
				return 0;
			case Font.BOLD:
				return 2;
			case Font.ITALIC:
				return 1;
			case Font.BOLD | Font.ITALIC:
				return 3;
		}

		return 0;
	}

	private void updateExample( Font f )
	{
		lblExample.setFont( f );
		lblExample.repaint();
	}

	@Override
	public void performApply()
	{
		// Apply behaves exactly like OK, including closing the pane.
		performOk();
	}

	@Override
	public void performOk()
	{
		mFont = getSelectedFont();
		close();
	}

	@Override
	public void performUndo()
	{
		// Restores the lists to the stored font without changing it; before any OK this is the
		// starting font.
		setSelectedFont( mFont );
	}

	@Override
	public void performCancel()
	{
		mFont = null;
		close();
	}

	private void close()
	{
		// Expects the pane to be shown inside a root pane. An internal frame gets its default
		// close action; otherwise the enclosing window is disposed.
		if ( getRootPane().getParent() instanceof JInternalFrame )
			( (JInternalFrame) getRootPane().getParent() ).doDefaultCloseAction();
		else
			SwingUtilities.getWindowAncestor( this ).dispose();
	}
}
