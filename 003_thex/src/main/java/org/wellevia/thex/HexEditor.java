package org.wellevia.thex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;

import org.wellevia.swingext.dialog.DialogHelper;
import org.wellevia.swingext.gui.GuiItemFactory;
import org.wellevia.swingext.gui.StatusBar;
import org.wellevia.thex.gui.FindPane;
import org.wellevia.thex.gui.GotoPane;
import org.wellevia.thex.gui.PseudoHighlighter;
import org.wellevia.thex.io.BinaryIOKit;
import org.wellevia.thex.mark.MarkManager;
import org.wellevia.thex.tasks.FindTask;

/**
 * Hex Editor-Component Composite
 */
public class HexEditor extends JPanel implements ActionListener
{
	/**
	 * These static panes are shared by every HexEditor. The find settings survive between
	 * searches, and find() relies on them for FindNext/FindPrev. Each editor has its own popup,
	 * whose actions report to it.
	 */
	private static GotoPane   m_gotoPane;
	private static FindPane   m_findPane;
	private JPopupMenu        m_popup;
	
	private JSplitPane        m_split;
	private BinaryEditor      m_bEdit;
	private AsciiEditor       m_aEdit;
	/**
	 * The editor last clicked, which the popup's actions reach, as do all while neither editor
	 * has the focus.
	 */
	private JTextComponent    m_lastEdit;
	private StatusBar         m_status;
	private UndoManager       m_manager;
	private String            m_title;
	private ResourceBundle    m_resource;
	private Map<String, MarkManager> m_plugins;
	
	
	/**
	 * Component Listener for resizing, scrolling and positioning
	 */
	class ComponentSynchronize extends ComponentAdapter implements AdjustmentListener, PropertyChangeListener, CaretListener
	{
		public void componentResized(ComponentEvent e)
		{
			// This listener is also attached to the binary editor, so resizes of any other
			// component are ignored.
			if( HexEditor.this == e.getComponent() )
				doLayout();
		}
		
		public void adjustmentValueChanged(AdjustmentEvent e)
		{
			// Every value change is mirrored to the other pane.
			JScrollBar lsb = ((JScrollPane)m_split.getLeftComponent()).getVerticalScrollBar();
			JScrollBar rsb = ((JScrollPane)m_split.getRightComponent()).getVerticalScrollBar();
			// The inequality check stops the two scrollbars from echoing each other's updates back
			// and forth.
			if( e.getSource() == rsb && lsb.getValue() != e.getValue() )
				lsb.setValue(e.getValue());
			else if( e.getSource() == lsb && rsb.getValue() != e.getValue() )
				rsb.setValue(e.getValue());
		}
		
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only the binary editor publishes lastRow and lastColumn. Both headers and the ASCII
			// editor receive copies from it.
			if( ((JScrollPane)m_split.getLeftComponent()).getViewport().getView() == evt.getSource() )
			{
				JTextComponent tcl = (JTextComponent)evt.getSource();
				JTextComponent tcr = (JTextComponent)((JScrollPane)m_split.getRightComponent()).getViewport().getView();
				JComponent columnHeader = (JComponent)((JScrollPane)m_split.getLeftComponent()).getColumnHeader().getView();
				columnHeader.putClientProperty("lastColumn", tcl.getClientProperty("lastColumn"));
				JComponent rowHeader = (JComponent)((JScrollPane)m_split.getLeftComponent()).getRowHeader().getView();
				rowHeader.putClientProperty("lastColumn", tcl.getClientProperty("lastColumn"));
				rowHeader.putClientProperty("lastRow", tcl.getClientProperty("lastRow"));
				tcr.putClientProperty("lastColumn", tcl.getClientProperty("lastColumn"));
				// A new row or column count changes the panes' sizes and so the scroll range.
				doLayout();
				tcl.revalidate();
				tcr.revalidate();
				repaint();
			}
		}
		
		/**
		 * Caret Update - Synchronize Highlighting ASCII <-|-> Binary Editor
		 */
		public void caretUpdate(CaretEvent e)
		{
			// A caret in one editor highlights the matching range in the other. A
			// BadLocationException leaves the previous highlight in place.
			PseudoCaretComponent pcc = m_aEdit;
			if( e.getSource() == m_aEdit )
				pcc = m_bEdit;
			try
			{
				pcc.getPseudoHighlighter().changeHighlight(null, e.getMark(), e.getDot());
			}
			catch( BadLocationException blex )
			{ }
		}
	}
	
	/**
	 * Status Listener
	 */
	class StatusHandler extends KeyAdapter implements CaretListener, UndoableEditListener, DocumentListener
	{
		/**
		 * resulting length of selection in byte
		 */
		private int     lastLength = 0;
		
		public void caretUpdate(CaretEvent e)
		{
			int start  = Math.min(e.getMark(), e.getDot());
			// The length is at least 1, so an empty selection still reports the byte at the caret.
			int length = Math.max(1, Math.abs(e.getMark() - e.getDot()));
			
			m_status.setFileStatus(String.valueOf(start));
			
			// Up to 5 bytes (40 bits) fit in the long.
			if( length <= 5 )
			{
				try
				{
					MessageFormat msg = new MessageFormat("Dec: {0}   Hex: {1}   Bin: {2}");
					byte[] b = getDocument().getBytes(start, length);
					
					long val = 0, power = 256L;
					// Bytes are read big-endian, and a negative byte plus 256 gives 0..255. Bytes
					// 0x01 0xFF give 1*256 + 255 = 511, hex 1ff.
					for( int i = b.length-1; i >= 0; i-- )
						val += (b[i] >= 0 ? (int)b[i] : b[i]+256 ) * Math.pow(power, b.length - i - 1 );
					
					m_status.setStatusText(msg.format(new Object[] {Long.toString(val), Long.toHexString(val), Long.toBinaryString(val)}));
				}
				catch( BadLocationException blex )
				{ }
			}
			else
			{
				MessageFormat msg = new MessageFormat("Select Start: {0}   End: {1} ");
				// End is start plus length.
				m_status.setStatusText(msg.format(new Object[] {start, start+length}));
			}
		}
		
		public void undoableEditHappened(UndoableEditEvent e)
		{
			// Document status is CHANGED while an undo is possible, otherwise EMPTY.
			m_status.setDocumentStatus((m_manager.canUndo() ? StatusBar.CHANGED : StatusBar.EMPTY));
		}
		
		public void keyReleased(KeyEvent e)
		{
			if( e.getKeyCode() == KeyEvent.VK_INSERT )
			{
				// Insert flips both editors' "replace" property together; status REPLACE goes
				// with replace on, INSERT with it off.
				if( StatusBar.INSERT == m_status.getInputStatus() )
				{
					((JTextComponent)((JScrollPane)m_split.getLeftComponent()).getViewport().getView()).putClientProperty("replace", Boolean.TRUE);
					((JTextComponent)((JScrollPane)m_split.getRightComponent()).getViewport().getView()).putClientProperty("replace", Boolean.TRUE);
					m_status.setInputStatus(StatusBar.REPLACE);
				}
				else
				{
					((JTextComponent)((JScrollPane)m_split.getLeftComponent()).getViewport().getView()).putClientProperty("replace", Boolean.FALSE);
					((JTextComponent)((JScrollPane)m_split.getRightComponent()).getViewport().getView()).putClientProperty("replace", Boolean.FALSE);
					m_status.setInputStatus(StatusBar.INSERT);
				}
			}
		}
		
		public void changedUpdate(DocumentEvent e)
		{
			// BinaryDocument.documentUpdated reports a load or a save, after which there is
			// nothing to undo and the document counts as unchanged.
			m_manager.discardAllEdits();
			m_status.setInfoText("Size: " + e.getDocument().getLength());
			m_status.setDocumentStatus((m_manager.canUndo() ? StatusBar.CHANGED : StatusBar.EMPTY));
		}

		public void insertUpdate(DocumentEvent e)
		{
			m_status.setInfoText("Size: " + e.getDocument().getLength());
			m_status.setDocumentStatus((m_manager.canUndo() ? StatusBar.CHANGED : StatusBar.EMPTY));
		}

		public void removeUpdate(DocumentEvent e)
		{
			m_status.setInfoText("Size: " + e.getDocument().getLength());
			m_status.setDocumentStatus((m_manager.canUndo() ? StatusBar.CHANGED : StatusBar.EMPTY));
		}
		
	}
	
	/**
	 * Popup-Handler
	 */
	class PopupHandler extends MouseAdapter
	{
		public void mouseReleased(MouseEvent e)
		{
			popup(e);
		}
		
		public void mousePressed(MouseEvent e)
		{
			m_lastEdit = (JTextComponent)e.getComponent();
			popup(e);
		}
		
		private void popup(MouseEvent e)
		{
			if( e.isPopupTrigger() )
			{
				JTextComponent tc = (JTextComponent)e.getComponent();
				int position = tc.viewToModel(e.getPoint());
				int start = Math.min(tc.getCaret().getDot(), tc.getCaret().getMark());
				int end   = Math.max(tc.getCaret().getDot(), tc.getCaret().getMark());
				
				// A popup click outside the selection moves the caret there. A click inside it
				// keeps the selection, so Cut and Copy act on it.
				if( start > position || end < position )
					tc.getCaret().setDot(position);
				
				getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	
	
	/**
	 * Default-Constructor
	 */
	public HexEditor()
	{
		init();
	}
	
	
	private void init()
	{
		m_resource = ResourceBundle.getBundle("org.wellevia.thex.resource.thex");
		m_manager = new UndoManager();
		
		setLayout(new BorderLayout());
		setActionMap(new HexEditorMap(this));
		
		m_split = new JSplitPane();
		m_split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		add(m_split, BorderLayout.CENTER);
		
		PopupHandler      popup = new PopupHandler();
		ComponentSynchronize cs = new ComponentSynchronize();
		StatusHandler        sh = new StatusHandler();
		addComponentListener(cs);
		
		PseudoHighlighter pseudo = new PseudoHighlighter();
		PseudoHighlighter find   = new PseudoHighlighter(true);
		
		BinaryEditor be = new BinaryEditor();
		be.setCaret(new HexCaret());
		be.setPseudoHighlighter(pseudo);
		be.setFindHighligter(find);
		// Only the binary editor's lastRow and lastColumn changes drive header and ASCII
		// synchronisation.
		be.addPropertyChangeListener("lastRow", cs);
		be.addPropertyChangeListener("lastColumn", cs);
		be.addCaretListener(sh);
		be.addCaretListener(cs);
		be.addKeyListener(sh);
		be.addMouseListener(popup);
		// Swing notifies the most recently added listener first, so m_manager records each edit
		// before sh reads canUndo().
		be.getDocument().addUndoableEditListener(sh);
		be.getDocument().addUndoableEditListener(m_manager);
		be.getDocument().addDocumentListener(sh);
		m_bEdit = be;
		m_lastEdit = be;
		
		JScrollPane sbe = new JScrollPane(be);
		sbe.setColumnHeaderView(new ByteColumnHeader(be));
		sbe.setRowHeaderView(new ByteRowHeader(be));
		sbe.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sbe.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sbe.getVerticalScrollBar().addAdjustmentListener(cs);
		
		// The ASCII editor shares the binary document. Edits show in both, and the undo and status
		// listeners on it cover both editors.
		AsciiEditor te = new AsciiEditor((BinaryDocument)be.getDocument());
		te.setCaret(new HexCaret());
		// Shared highlighters keep the find and pseudo highlights identical in both views.
		te.setPseudoHighlighter(pseudo.shareHighlighter());
		te.setFindHighligter(find.shareHighlighter());
		te.addMouseListener(popup);
		te.addKeyListener(sh);
		te.addCaretListener(sh);
		te.addCaretListener(cs);
		m_aEdit = te;
		
		JScrollPane ste = new JScrollPane(te);
		ste.setColumnHeaderView(new ByteColumnHeader(be));
		ste.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ste.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		ste.getVerticalScrollBar().addAdjustmentListener(cs);
		
		m_split.setLeftComponent(sbe);
		// This listener is added to the binary editor as well, but componentResized acts only for
		// this panel.
		be.addComponentListener(cs);
		m_split.setRightComponent(ste);
		
		m_status = new StatusBar();
		// Status starts at INSERT, so the first Insert key switches both editors to replace.
		m_status.setInputStatus(StatusBar.INSERT);
		
		add(m_status, BorderLayout.SOUTH);
	}
	
	
	/**
	 * Set Bytes to Editor
	 * @param b
	 */
	public void setBytes(byte[] b)
	{
		m_bEdit.setBytes(b);
		// Setting the bytes is a load: nothing to undo.
		m_manager.discardAllEdits();
		m_status.setDocumentStatus(StatusBar.EMPTY);
	}
	
	/**
	 * @return Document of Editor
	 */
	public BinaryDocument getDocument()
	{
		return (BinaryDocument)m_bEdit.getDocument();
	}
	
	/**
	 * Current IO-Kit
	 * @return IO-Kit
	 */
	public BinaryIOKit getIoKit()
	{
		return getDocument().getIoKit();
	}
	
	/**
	 * Did content of Editor changed? 
	 * @return
	 */
	public boolean isChanged()
	{
		return m_manager.canUndo();
	}
	
	@Override
	public String toString()
	{
		if( m_title != null )
			return m_title;
		
		if( getIoKit().getFile() != null )
			return getIoKit().getFile().getName();
		return null;
	}
	
	/**
	 * Get Editor-Title
	 * @return title
	 */
	public String getTitle()
	{
		return m_title;
	}
	
	/**
	 * Set Title for Editor
	 * @param title
	 */
	public void setTitle(String title)
	{
		m_title = title;
	}
	

	/**
	 * Resize Splitpane
	 */
	public void doLayout()
	{
		super.doLayout();
		m_bEdit.repaint();
		if( m_aEdit.isVisible() )
		{
			Integer height     = (Integer)m_bEdit.getClientProperty("lastRow");
			Dimension d        = getSize();
			// The divider and one vertical scrollbar per pane are subtracted before the width is
			// split.
			d.width -= m_split.getDividerSize() + ((JScrollPane)m_split.getLeftComponent()).getVerticalScrollBar().getWidth() * 2;
			d.height = (height == null ? d.height : height);
			Dimension dl = (Dimension)d.clone();
			// The binary side gets 33/50 and the ASCII side 17/50: for 1000 px, 660 and 340.
			dl.width = dl.width * 33 / 50;
			Dimension dr = (Dimension)d.clone();
			dr.width = dr.width * 17 / 50;
			m_bEdit.setPreferredSize(dl);
			m_aEdit.setPreferredSize(dr);
			m_split.setDividerLocation(d.width * 33 / 50);
		}
		else m_split.setDividerLocation(1.0);
	}
	
	
	// ActionListener implementation
	
	public void actionPerformed(ActionEvent e)
	{
		String ac = e.getActionCommand();
		
		// The focused editor is the target. An entry of the popup acts on the editor that was
		// clicked, and with neither focused the target is the editor last clicked.
		JTextComponent t = (m_bEdit.hasFocus() ? m_bEdit : m_aEdit);
		if( (!m_bEdit.hasFocus() && !m_aEdit.hasFocus())
				|| (e.getSource() instanceof JComponent && ((JComponent)e.getSource()).getParent() == m_popup) )
			t = m_lastEdit;
		
		// The canUndo/canRedo guards matter because UndoManager throws when there is nothing to
		// undo or redo.
		if( "Edit.Undo".equals(ac) && m_manager.canUndo() )
			m_manager.undo();
		else if( "Edit.Redo".equals(ac) && m_manager.canRedo() )
			m_manager.redo();
		else if( "Edit.SelectAll".equals(ac) )
			t.selectAll();
		else if( "Edit.Cut".equals(ac) )
			t.cut();
		else if( "Edit.Copy".equals(ac) )
			t.copy();
		else if( "Edit.Paste".equals(ac) )
			t.paste();
		else if( "Edit.Find".equals(ac) )
		{
			// Clear highlighter
			((PseudoCaretComponent)t).getFindHighlighter().removeAllHighlights();
			showFind(t);
		}
		else if( "Edit.FindNext".equals(ac) )
			find(t, Position.Bias.Forward);
		else if( "Edit.FindPrev".equals(ac) )
			find(t, Position.Bias.Backward);
		else if( "Edit.Goto".equals(ac) )
			showGoto(t);
	}
	
	
	/**
	 * Open Dialog for finding String within document
	 * @param target
	 */
	private void showFind(JTextComponent target)
	{
		if( m_findPane == null ) m_findPane = new FindPane();
		
		// Selection-only is preselected whenever text is selected.
		m_findPane.setSelectionOnly(target.getCaret().getDot() != target.getCaret().getMark());
		m_findPane.setType(target == m_bEdit ? "HEX" : "ASC");
		DialogHelper.showDialog(HexEditor.this, m_findPane, m_resource.getString("FindForm.Title"));
		if( m_findPane.getBytes() != null )
		{
			int start = (m_findPane.isSelectionOnly() ? Math.min(target.getCaret().getMark(), target.getCaret().getDot()) : 0);
			int end   = (m_findPane.isSelectionOnly() ? Math.max(target.getCaret().getMark(), target.getCaret().getDot()) : target.getDocument().getLength());
			// A search in the selection covers all of it, so it starts at the selection's end
			// that the direction leaves from.
			if( m_findPane.isSelectionOnly() )
				target.getCaret().setDot(m_findPane.getDirection() == Position.Bias.Forward ? start : end);
			FindTask task = new FindTask(target, m_findPane.getBytes(), start, end, m_findPane.getDirection(), m_findPane.isFindAll());
			// The search runs on its own thread so the event thread is not blocked.
			Thread t = new Thread(task);
			t.start();
		}
	}
	
	/**
	 * Open Dialog for redirecting cursor to predetermined position
	 * @param target
	 */
	private void showGoto(JTextComponent target)
	{
		// The pane is created once and reused, keeping its previous input.
		if( m_gotoPane == null ) m_gotoPane = new GotoPane();
		
		m_gotoPane.setDocument(getDocument());
		DialogHelper.showDialog(HexEditor.this, m_gotoPane, m_resource.getString("GotoForm.Title"));
		int pos = m_gotoPane.getPosition();
		// Cancel gives -1 and leaves the caret where it was.
		if( pos != -1 )
			target.getCaret().setDot(pos);
	}
	
	/**
	 * Find String within document - Shortcuts
	 * @param target
	 * @param bias
	 */
	private void find(JTextComponent target, Position.Bias bias)
	{
		// FindNext/FindPrev step through existing find highlights; with none, or before any
		// search, the find dialog opens instead.
		if( m_findPane != null &&
				((PseudoCaretComponent)target).getFindHighlighter().getHighlights().length != 0)
		{
			// Forward measures from the end of the current match, backward from its start.
			int from = (bias == Position.Bias.Forward ? Math.max(target.getCaret().getDot(), target.getCaret().getMark())
					: Math.min(target.getCaret().getDot(), target.getCaret().getMark()));
			Highlighter.Highlight h = ((PseudoCaretComponent)target).getFindHighlighter().findHighlight(from, bias);
			if( h != null )
			{
				// setDot then moveDot selects the whole match.
				target.getCaret().setDot(h.getStartOffset());
				target.getCaret().moveDot(h.getEndOffset());
			}
			else if( !m_findPane.isFindAll() )
			{
				// No further highlight exists in that direction, so a new search runs with the last
				// search bytes from the mark to the document end, or backward from the mark to 0.
				boolean forward = (bias == Position.Bias.Forward);
				int start = (forward ? target.getCaret().getMark() : 0);
				int end   = (forward ? target.getDocument().getLength() : target.getCaret().getMark());
				FindTask task = new FindTask(target, m_findPane.getBytes(), start, end, bias, m_findPane.isFindAll());
				Thread th = new Thread(task);
				th.start();
			}
		}
		else showFind(target);
	}
	
	
	/**
	 * Show ascii-represantation
	 * @param b
	 */
	public void setAsciiVisible(boolean b)
	{
		// The right pane goes with it, and the split is laid out again.
		m_aEdit.setVisible(b);
		m_split.getRightComponent().setVisible(b);
		revalidate();
	}
	
	/**
	 * @return is ascii visible?
	 */
	public boolean isAsciiVisible()
	{
		return m_aEdit.isVisible();
	}
	
	
	JPopupMenu getPopupMenu()
	{
		// The menu is built once. File.Save appears only if the action map holds it.
		if( m_popup == null )
		{
			m_popup = new JPopupMenu();
			
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Undo"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Redo"));
			m_popup.addSeparator();
			if( getActionMap().get("File.Save") != null )
			{
				GuiItemFactory.createMenuItem(m_popup, getActionMap().get("File.Save"));
				m_popup.addSeparator();
			}
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Cut"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Copy"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Paste"));
			m_popup.addSeparator();
			
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Find"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.FindNext"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.FindPrev"));
			GuiItemFactory.createMenuItem(m_popup, getActionMap().get("Edit.Goto"));
		}
		return m_popup;
	}
	
}
