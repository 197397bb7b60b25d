/*
 * Keeps binary data as a Swing Document whose offsets and lengths count bytes, stored in order in
 * the children of one root BinaryElement. Text crossing the Document interface is hex: getText
 * encodes bytes with HexHelper and insertString decodes pairs of digits, holding back an odd digit
 * until a later call. Byte changes made here go through insertBytes and removeBytes. Each splices
 * the children's arrays, fires a DocumentEvent and, unless an undo or redo is running, also hands
 * that event to undoable-edit listeners as the edit to reverse. undo and redo call the same two
 * methods back with m_lockUndo set, so reversing a change records nothing new.
 */
package org.wellevia.thex;

import java.util.Properties;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.wellevia.log.Logger;
import org.wellevia.thex.io.BinaryIOKit;
import org.wellevia.util.HexHelper;

/**
 * Document that contains binary data
 */
public class BinaryDocument implements Document
{
    /**
     * A DocumentEvent that is also its own undoable edit. m_snip holds the bytes needed to reverse
     * it: removeBytes sets it for a REMOVE, and undo captures it for an INSERT.
     */
    class BinaryDocumentEvent extends AbstractUndoableEdit implements DocumentEvent
    {

        private BinaryDocument m_document;
        private int m_length;
        private int m_offset;
        private EventType m_type;
        private byte[] m_snip;

        public BinaryDocumentEvent( BinaryDocument document, int offset
                , int length, EventType type )
        {
            m_document = document;
            m_offset = offset;
            m_length = length;
            m_type = type;
        }

        public void undo() throws CannotUndoException
        {
            // The superclass call comes first so its can-undo check throws before any byte
            // changes.
            super.undo();
            m_lockUndo = true;
            try
            {
                if( EventType.INSERT == m_type )
                {
                    // The inserted bytes are saved before removal so redo can put them back; for
                    // example, undoing 3 bytes inserted at 5 saves bytes 5..7, then removes them.
                    m_snip = m_document.getBytes( m_offset, m_length );
                    m_document.removeBytes( m_offset, m_length );
                }
                else if( EventType.REMOVE == m_type )
                {
                    m_document.insertBytes( m_offset, m_snip, null );
                }
                else if( EventType.CHANGE == m_type )
                {
                    // A CHANGE swaps its range with m_snip, so undo and redo run the same steps,
                    // each keeping what it replaced.
                    byte[] b = m_document.getBytes( m_offset, m_length );
                    m_document.replaceBytes( m_offset, m_length, m_snip, null );
                    m_snip = b;
                }
            }
            catch( BadLocationException blex )
            {
                throw new CannotUndoException();
            }
            finally
            {
                // Later edits are recorded again, also after a failure.
                m_lockUndo = false;
            }
        }

        public void redo() throws CannotUndoException
        {
            super.redo();
            m_lockUndo = true;
            try
            {
                if( EventType.INSERT == m_type )
                {
                    m_document.insertBytes( m_offset, m_snip, null );
                }
                else if( EventType.REMOVE == m_type )
                {
                    // A fresh copy is taken on each redo, so the next undo reinserts what was
                    // really removed.
                    m_snip = m_document.getBytes( m_offset, m_length );
                    m_document.removeBytes( m_offset, m_length );
                }
                else if( EventType.CHANGE == m_type )
                {
                    byte[] b = m_document.getBytes( m_offset, m_length );
                    m_document.replaceBytes( m_offset, m_length, m_snip, null );
                    m_snip = b;
                }
            }
            catch( BadLocationException blex )
            {
                throw new CannotUndoException();
            }
            finally
            {
                // Later edits are recorded again, also after a failure.
                m_lockUndo = false;
            }
        }

        public ElementChange getChange( Element elem )
        {
            // Listeners get no element details, even when removeBytes drops a child.
            return null;
        }


        public Document getDocument()
        {
            return m_document;
        }


        public int getLength()
        {
            return m_length;
        }


        public int getOffset()
        {
            return m_offset;
        }


        public EventType getType()
        {
            return m_type;
        }


        public void setSnippet( byte[] b )
        {
            // removeBytes calls this with the removed bytes before passing the edit to undo
            // listeners.
            m_snip = b;
        }

    }

    /**
     * Stays at the offset it was made with; it does not move when bytes are inserted or removed
     * before it.
     */
    class BytePosition implements Position
    {
        private int m_offset;

        public BytePosition( int offset )
        {
            m_offset = offset;
        }

        public int getOffset()
        {
            return m_offset;
        }

    }

    // ------------------------------------------------------------------------
    // Document implemented methods
    // ------------------------------------------------------------------------

    public void addDocumentListener( DocumentListener listener )
    {
        m_listenerList.add( DocumentListener.class, listener );
    }

    public void addUndoableEditListener( UndoableEditListener listener )
    {
        m_listenerList.add( UndoableEditListener.class, listener );
    }

    public Position createPosition( int offs ) throws BadLocationException
    {
        // Any offset is accepted, negative or past the end, so the declared exception is never
        // thrown.
        return new BytePosition( offs );
    }

    public Element getDefaultRootElement()
    {
        return m_root;
    }

    public Position getEndPosition()
    {
        try
        {
            // The end position is the byte length at the time of this call.
            return createPosition( m_root.getEndOffset() );
        }
        catch( BadLocationException blex )
        {
            // won't happen
        }
        return new BytePosition( -1 );
    }

    public int getLength()
    {
        // The root's end offset is the sum of its children's lengths, so this is a byte count,
        // half the hex text length.
        return m_root.getEndOffset();
    }

    public Object getProperty( Object key )
    {
        return m_properties.get( key );
    }

    public Element[] getRootElements()
    {
        return new Element[] { m_root };
    }

    public Position getStartPosition()
    {
        return new BytePosition( 0 );
    }

    public String getText( int offset, int length ) throws BadLocationException
    {
        // Offset and length count bytes, and the returned string has two characters per byte.
        return HexHelper.encode( getBytes( offset, length ) );
    }

    public void getText( int offset, int length, Segment txt )
            throws BadLocationException
    {
        // A new array is made on each call, so the Segment never shares storage with the document.
        txt.array = getText( offset, length ).toCharArray();
        // Two hex characters for each byte.
        txt.count = txt.array.length;
        txt.offset = 0;
    }

    public void insertString( int offset, String str, AttributeSet a )
            throws BadLocationException
    {
        // With nothing pending, an odd string is kept whole and nothing is inserted. For example,
        // "ABC" waits, and a later "D" makes "ABCD", which decodes to two bytes at that later
        // call's offset.
        if( (str.length() % 2 == 1) && m_lastString == null )
        {
            m_lastString = str;
            return;
        }
        else if( m_lastString != null )
        {
            str = m_lastString + str;
        }
        m_lastString = null;
        // An odd combined string keeps its last digit pending.
        if( str.length() % 2 == 1 )
        {
            m_lastString = str.substring( str.length() - 1 );
            str = str.substring( 0, str.length() - 1 );
        }

        // Example: pending "A" plus "BC" gives "ABC", so "C" stays pending and "AB" becomes one
        // byte at offset, undoable like any insert.
        insertBytes( offset, HexHelper.decode( str ), a );
    }

    public byte[] getBytes( int offset, int length ) throws BadLocationException
    {
        // The result has the requested length, and bytes no child covers stay zero. An offset past
        // the end finds no child and returns the shared zero-length array instead.
        byte[] b = new byte[length];
        int idx = m_root.getElementIndex( offset );
        if( idx == -1 )
            return BinaryElement.EMPTY;

        BinaryElement be = (BinaryElement) m_root.getElement( idx );

        // Trace with children of 4 and 6 bytes, offset 2 and length 5. The first child copies its
        // bytes 2..3 to b[0..1], and the second copies its bytes 0..2 to b[2..4]. A child that
        // starts past offset+length ends the loop.
        while( be != null
                && (be.getStartOffset() <= offset || be.getStartOffset()
                        <= length + offset) )
        {
            try{
            System.arraycopy( be.getBytes()
                    , Math.max( 0, offset - be.getStartOffset() ), b
                    , Math.max( 0, be.getStartOffset() - offset )
                    , Math.min( be.getEndOffset()
                                - Math.max( be.getStartOffset(), offset )
                        , length
                                - Math.max( 0
                                        , be.getStartOffset() - offset ) ) );
            }
            catch( ArrayIndexOutOfBoundsException aiex )
            {
                // A range that does not fit is logged with offset and length, and that child's
                // part of the result stays zero, since a failed arraycopy writes nothing.
                Logger.print( "> "+offset + ":"+length+" " + be.getBytes() ); 
            }
            idx++;
            if( idx < m_root.getElementCount() )
                be = (BinaryElement) m_root.getElement( idx );
            else
                be = null;
        }
        return b;
    }

    public void insertBytes( int offset, byte[] b, AttributeSet a )
            throws BadLocationException
    {
        // An offset on a boundary maps to the earlier child, so the bytes are appended to its end.
        int idx = m_root.getElementIndex( offset );
        boolean empty;
        if( idx == -1 )
        {
            new BinaryElement( this, null, b );
            empty = true;
        }
        else
        {
            BinaryElement be = (BinaryElement) m_root.getElement( idx );
            // Emptiness of the document is checked before the bytes change, because it decides
            // below whether the insert can be undone.
            empty = getLength() == 0;
            // Example: a 4-byte child at 0 with 3 bytes inserted at offset 2 gives 7 bytes: child
            // bytes 0..1, then b, then child bytes 2..3.
            byte[] data = new byte[be.getEndOffset() - be.getStartOffset()
                    + b.length];
            System.arraycopy( be.getBytes(), 0, data, 0, offset
                    - be.getStartOffset() );
            System.arraycopy( b, 0, data, offset - be.getStartOffset(), b.length );
            System.arraycopy( be.getBytes(), offset - be.getStartOffset(), data
                    , offset - be.getStartOffset() + b.length
                    , be.getEndOffset() - offset );
            be.setLength( data.length );
            be.setBytes( data );
        }
        // Offset and count are in bytes; undoing this event removes exactly that range.
        BinaryDocumentEvent de = new BinaryDocumentEvent( this, offset
                , b.length, DocumentEvent.EventType.INSERT );
        fireInsertUpdate( de );

        // No undoable edit is recorded for an insert into an empty document, such as the first
        // load, nor while an undo or redo runs.
        if( !empty && !m_lockUndo )
        {
            fireUndoableEdit( new UndoableEditEvent( this, de ) );
        }
    }

    public void putProperty( Object key, Object value )
    {
        m_properties.put( key, value );
    }

    public void remove( int offs, int len ) throws BadLocationException
    {
        removeBytes( offs, len );
    }

    public void removeBytes( int offset, int len ) throws BadLocationException
    {
        // An offset past the end returns without an event or undo record.
        int idx = m_root.getElementIndex( offset );
        if( idx == -1 )
            return;
        BinaryElement be = (BinaryElement) m_root.getElement( idx );

        // Nothing past the end can be removed.
        len = Math.min( len, getLength() - offset );
        // The snapshot is taken before any child changes and becomes the REMOVE edit's snippet, so
        // undo reinserts exactly these bytes.
        byte[] undo = getBytes( offset, len );

        // rest counts the bytes still to remove. A boundary offset maps to the earlier child,
        // which then loses nothing, and the removal goes on in the next one.
        int rest = len;
        while( be != null && rest > 0 )
        {
            int boffs = offset - be.getStartOffset();
            int blen = Math.min( rest, be.getEndOffset() - be.getStartOffset() - boffs );

            // A child removed whole leaves the list unless it is the first, which is emptied
            // instead so the root keeps a child for later inserts. idx steps back so the ++idx
            // below lands on the child that moved into its place.
            if( blen > 0 && boffs == 0 && blen == be.getEndOffset() - be.getStartOffset() )
            {
                if( idx == 0 )
                {
                    be.setBytes( new byte[0] );
                    be.setLength( 0 );
                }
                else
                {
                    m_root.m_elements.remove( be );
                    idx--;
                }
            }
            else if( blen > 0 )
            {
                // Keeps the bytes before boffs and after boffs+blen; for example, removing 2 bytes
                // at boffs 1 from a 5-byte child keeps bytes 0 and 3..4.
                byte[] b = new byte[be.getEndOffset() - be.getStartOffset()
                        - blen];
                System.arraycopy( be.getBytes(), 0, b, 0, boffs );
                System.arraycopy( be.getBytes(), boffs + blen, b, boffs, be
                        .getEndOffset()
                        - be.getStartOffset() - boffs - blen );

                be.setLength( b.length );
                be.setBytes( b );
            }
            // While rest is above zero, the current child was cut to its end, so the next child
            // now starts at offset and its boffs is 0.
            rest -= blen;
            if( m_root.getElementCount() <= idx + 1 )
                be = null;
            else
                be = (BinaryElement) m_root.getElement( ++idx );

        }
        // len is the clamped count here, so the event and the undo record match what was actually
        // removed.
        BinaryDocumentEvent de = new BinaryDocumentEvent( this, offset, len
                , DocumentEvent.EventType.REMOVE );
        fireRemoveUpdate( de );
        
        // The remove event fires in every case, but nothing is recorded for an empty removal or
        // during undo and redo.
        if( !m_lockUndo &&offset >=0 && len > 0  )
        {
            de.setSnippet( undo );
            fireUndoableEdit( new UndoableEditEvent( this, de ) );
        }
    }

    public void removeDocumentListener( DocumentListener listener )
    {
        m_listenerList.remove( DocumentListener.class, listener );
    }

    public void removeUndoableEditListener( UndoableEditListener listener )
    {
        m_listenerList.remove( UndoableEditListener.class, listener );
    }

    public void replaceBytes( int offset, int length, byte[] b
            , AttributeSet atts ) throws BadLocationException
    {
        // When the removal empties the document, insertBytes sees it as empty and records no
        // undoable edit, so only the removal can be undone.
        if( length == 0 && (b == null || b.length == 0) )
            return;
        if( length > 0 )
            remove( offset, length );
        if( b != null && b.length > 0 )
        {
            insertBytes( offset, b, null );
        }

    }

    public void render( Runnable r )
    {
        // r runs directly on the calling thread, with no lock held.
        r.run();
    }

    // ------------------------------------------------------------------------
    // protected methods
    // ------------------------------------------------------------------------

    protected void fireChangedUpdate( DocumentEvent de )
    {
        // The listeners are copied into an array first, so a listener that adds or removes
        // listeners during notification does not disturb the loop.
        DocumentListener[] l = m_listenerList
                .getListeners( DocumentListener.class );
        for( int i = 0 ; i < l.length ; i++ )
        {
            l[i].changedUpdate( de );
        }
    }

    protected void fireInsertUpdate( DocumentEvent de )
    {
        DocumentListener[] l = m_listenerList
                .getListeners( DocumentListener.class );
        for( int i = 0 ; i < l.length ; i++ )
        {
            l[i].insertUpdate( de );
        }
    }

    protected void fireRemoveUpdate( DocumentEvent de )
    {
        DocumentListener[] l = m_listenerList
                .getListeners( DocumentListener.class );
        for( int i = 0 ; i < l.length ; i++ )
        {
            l[i].removeUpdate( de );
        }
    }

    protected void fireUndoableEdit( UndoableEditEvent ue )
    {
        UndoableEditListener[] l = m_listenerList
                .getListeners( UndoableEditListener.class );
        for( int i = 0 ; i < l.length ; i++ )
        {
            l[i].undoableEditHappened( ue );
        }
    }

    public String getLastString()
    {
        return m_lastString;
    }


    BinaryIOKit getIoKit()
    {
        // Created on first use, when BinaryElement.getBytes needs to load an element's bytes.
        if (m_ioKit == null) {
            m_ioKit = new BinaryIOKit();
        }
        return m_ioKit;
    }


    public void setLastString( String lastString )
    {
        // Null clears the pending digit; BinaryEditor does this when typed input is rejected.
        m_lastString = lastString;
    }

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    public BinaryDocument()
    {
        this( new byte[0] );
    }

    public BinaryDocument( byte[] b )
    {
        // The root is made with length 0 because its extent comes from its children; the single
        // child keeps b itself, not a copy.
        m_root = new BinaryElement( this, null, 0 );
        m_root.addElement( new BinaryElement( this, null, b ) );
    }
    
    /**
     * Fires one CHANGE covering the whole document so listeners refresh after a load or a save.
     * No undoable edit is recorded.
     */
    public void documentUpdated()
    {
        BinaryDocumentEvent ev = new BinaryDocumentEvent(this,0,getLength(),DocumentEvent.EventType.CHANGE);
        fireChangedUpdate( ev );
    }

    // ------------------------------------------------------------------------
    // member variables
    // ------------------------------------------------------------------------

    private EventListenerList m_listenerList = new EventListenerList();
    /**
     * The only root element; its children hold the bytes in order.
     */
    private BinaryElement m_root;
    /**
     * Properties is a Hashtable, so putProperty with a null key or value throws
     * NullPointerException.
     */
    private Properties m_properties = new Properties();
    /**
     * Hex text received by insertString but not yet decoded, because its last digit had no
     * partner.
     */
    private String m_lastString;
    private BinaryIOKit m_ioKit;
    /**
     * True while an undo or redo runs, so the edits it makes are not recorded as new undoable
     * edits.
     */
    private boolean m_lockUndo;



}
