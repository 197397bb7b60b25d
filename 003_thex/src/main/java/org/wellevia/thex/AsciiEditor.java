/*
 * Shows and edits a BinaryDocument as characters, one per byte, through the ViewAscii views that
 * updateUI installs. Text going in and out is converted with ISO-8859-1, so each character maps to
 * exactly one byte, while the document's own getText speaks hex. Typed and pasted text reaches
 * replaceSelection. It removes the selection, or one byte in overwrite mode, and then inserts the
 * new bytes at the same offset. Both highlighters are null until set, and each setter installs the
 * given one on this editor.
 */
package org.wellevia.thex;

import java.nio.charset.StandardCharsets;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.wellevia.thex.gui.PseudoHighlighter;

/**
 * text editor for editing the content of Binary Document
 */
public class AsciiEditor extends JTextComponent implements PseudoCaretComponent 
{

    /**
     * No constructor sets this, so getPseudoHighlighter returns null until setPseudoHighlighter is
     * called.
     */
    private PseudoHighlighter m_painter ;
    private PseudoHighlighter m_finder;

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    public AsciiEditor( BinaryDocument d )
    {
        // The document is used as given; setBytes does nothing if it is not a BinaryDocument.
        setDocument( d );
    }

    public AsciiEditor( byte[] b )
    {
        setDocument( createDefaultModel() );
        // The new document is empty, so this just loads b, and the insert into an empty document
        // is recorded as no undoable edit.
        setBytes( b );
    }

    public AsciiEditor()
    {
        setDocument( createDefaultModel() );
    }

    /**
     * Removes b.length bytes from the start, or all of them if the document is shorter, then
     * inserts b at offset 0. If the removal empties the document, only the removal can be undone.
     * A null b throws NullPointerException.
     */
    public void setBytes( byte[] b )
    {
        try
        {
            if( getDocument() instanceof BinaryDocument )
            {
                ((BinaryDocument) getDocument()).replaceBytes( 0, b.length, b
                        , null );
            }
        }
        catch( BadLocationException blex )
        {
            // A bad offset only produces the look and feel's error feedback, usually a beep; no
            // exception reaches the caller.
            UIManager.getLookAndFeel().provideErrorFeedback( this );
        }
    }

    private Document createDefaultModel()
    {
        BinaryDocument doc = new BinaryDocument();
        return doc;
    }

    // ------------------------------------------------------------------------
    // JTextComponent implemented methods
    // ------------------------------------------------------------------------

    public void setText( String t )
    {
        // ISO-8859-1 gives one byte per character, as ViewAscii shows them.
        setBytes( t.getBytes( StandardCharsets.ISO_8859_1 ) );
    }

    public String getText()
    {
        try
        {
            // The length counts bytes, so every byte comes back as one character; a failure gives
            // null instead of an exception.
            return getText( 0, getDocument().getLength() );
        }
        catch( BadLocationException blex )
        {
            return null;
        }
    }

    /**
     * Casts the document, so a document that is not a BinaryDocument throws ClassCastException.
     * Bytes are decoded as ISO-8859-1, one character per byte.
     */
    public String getText( int offs, int len ) throws BadLocationException
    {
        BinaryDocument doc = (BinaryDocument) getDocument();
        byte[] b = doc.getBytes( offs, len );
        return new String( b, StandardCharsets.ISO_8859_1 );
    }

    /**
     * The selected bytes as characters, which Copy and Cut put on the clipboard; the document's
     * own text is hex.
     */
    public String getSelectedText()
    {
        try
        {
            return getText( getSelectionStart(), getSelectionEnd() - getSelectionStart() );
        }
        catch( BadLocationException blex )
        {
            return null;
        }
    }

    public void replaceSelection( String content )
    {
        BinaryDocument doc = (BinaryDocument) getDocument();
        Caret c = getCaret();
        // Dot and mark are ordered, so a selection made backwards covers the same range.
        int start = Math.min( c.getDot(), c.getMark() );
        int end = Math.max( c.getDot(), c.getMark() );
        if( start != end )
        {
            try
            {
                doc.removeBytes( start, end - start );
            }
            catch( BadLocationException blex )
            {
                // eat
            }
        }
        else
        {
            // With the "replace" client property TRUE, a typed character overwrites the byte at
            // the caret instead of pushing it right; a missing property means insert mode.
            Boolean replace = (Boolean) getClientProperty( "replace" );
            if( replace != null && replace )
            {
                try
                {
                    doc.removeBytes( start, 1 );
                }
                catch( BadLocationException blex )
                {
                    // eat
                }
            }
        }
        try
        {
            // Content goes in at start, where the removed range or byte was, so a selection is
            // replaced in place. Failures at each step are dropped silently, and null content
            // throws NullPointerException.
            doc.insertBytes( start, content.getBytes( StandardCharsets.ISO_8859_1 ), null );
        }
        catch( BadLocationException blex )
        {
            // eat
        }
    }

    // ------------------------------------------------------------------------
    // Overriden JTextComponent methods
    // ------------------------------------------------------------------------

    public void updateUI()
    {
        // The default of 80 is set only when the property is missing, so a value the caller put
        // before updateUI survives.
        if( getClientProperty( "lastColumn" ) == null )
        {
            putClientProperty( "lastColumn", new Integer( 80 ) );
        }
        setUI( new BasicTextUI()
        {
            public View create( Element elem )
            {
                return new ViewAscii( elem );
            }

            protected String getPropertyPrefix()
            {
                // With this prefix BasicTextUI reads its colors, font and other defaults from the
                // look and feel's EditorPane keys.
                return "EditorPane";
            }

        } );
        invalidate();

    }

    public PseudoHighlighter getFindHighlighter()
    {
        return m_finder;
    }


    public PseudoHighlighter getPseudoHighlighter()
    {
        return m_painter;
    }


    public void setFindHighligter( PseudoHighlighter highlighter)
    {
        m_finder = highlighter;
        // Installs at once, so a null highlighter throws NullPointerException here.
        m_finder.install( this );        
    }


    public void setPseudoHighlighter( PseudoHighlighter highlighter)
    {
        m_painter = highlighter;
        m_painter.install( this );
    }
}
