/*
 * Shows and edits a BinaryDocument as hex digits through ViewHex views. Typed or pasted text
 * reaches replaceSelection, which accepts only hex digits and passes them to the document's
 * insertString. There an odd digit waits for its partner before a byte is made. In overwrite mode
 * a byte is removed only when the second digit arrives, so the pair replaces the byte at the
 * caret. Each constructor creates a default painter; the find highlighter stays null until set.
 */
package org.wellevia.thex;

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
public class BinaryEditor extends JTextComponent implements PseudoCaretComponent
{

    private PseudoHighlighter m_painter ;
    private PseudoHighlighter m_finder;
    private int m_mark;
    private int m_dot;
    

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    public BinaryEditor( BinaryDocument d )
    {
        setDocument( d );
        // The default painter is created without the install call that setPseudoHighlighter makes.
        m_painter = new PseudoHighlighter();
        updateUI();
    }

    public BinaryEditor( byte[] b )
    {
        setDocument( createDefaultModel() );
        setBytes( b );
        m_painter = new PseudoHighlighter();
        updateUI();
    }

    public BinaryEditor()
    {
        setDocument( createDefaultModel() );
        m_painter = new PseudoHighlighter();
        updateUI();
    }

    public void setBytes( byte[] b )
    {
        try
        {
            // Only a BinaryDocument is changed; with any other document the call does nothing.
            if( getDocument() instanceof BinaryDocument )
            {
                ((BinaryDocument) getDocument()).replaceBytes( 0, b.length, b
                        , null );
            }
        }
        catch( BadLocationException blex )
        {
            UIManager.getLookAndFeel().provideErrorFeedback( this );
        }
    }
    public void replaceSelection(String content)
    {
        BinaryDocument doc = (BinaryDocument) getDocument();
        Caret c = getCaret();
        // Dot and mark are ordered, so a backwards selection removes the same range.
        int start = Math.min( c.getDot(), c.getMark() );
        int end = Math.max( c.getDot(), c.getMark() );
        if( start != end )
        {
            try
            {
                doc.remove(  start, end - start
                         );
            }
            catch( BadLocationException blex )
            {
                // eat
            }
        }
        else
        {
            Boolean replace = (Boolean) getClientProperty( "replace" );
            // Example: with the caret at 3, typing "4" removes nothing and leaves "4" pending.
            // Typing "1" then removes the byte at 3 and inserts "41" there as one byte.
            if( replace != null && replace  && doc.getLastString() != null )
            {
                try
                {
                    doc.remove( start, 1 );
                }
                catch( BadLocationException blex )
                {
                    // eat
                }
            }
        }
        try
        {
            // All of the content is checked before anything is inserted. One non-hex character
            // rejects it all, drops any pending digit and beeps, though a selection removed above
            // stays removed.
            for( int i = 0 ; i < content.length() ; i++ )
            {
                if( !isHex( content.charAt( i ) ) )
                {
                    doc.setLastString(null);
                    getToolkit().beep();
                    return;
                }
            }
            doc.insertString( start, content, null );
        }
        catch( BadLocationException blex )
        {
            // eat
        }
    }


    private Document createDefaultModel()
    {
        BinaryDocument doc = new BinaryDocument();
        return doc;
    }

    // ------------------------------------------------------------------------
    // Overriden JTextComponent methods
    // ------------------------------------------------------------------------

    public void updateUI()
    {
        if( getClientProperty( "lastColumn" ) == null )
        {
            putClientProperty( "lastColumn", new Integer( 80 ) );
        }
        setUI( new BasicTextUI()
        {
            public View create( Element elem )
            {
                // Every element is drawn by ViewHex.
                return new ViewHex( elem );
            }

            protected String getPropertyPrefix()
            {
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
        m_finder.install( this );        
    }


    public void setPseudoHighlighter( PseudoHighlighter highlighter)
    {
        m_painter = highlighter;
        m_painter.install( this );
    }    

    static final boolean isHex(char c)
    {
        // ASCII hex digits only, in either case.
        return c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f'
                || c >= '0' && c <= '9';
    }


}
