/*
 * A node of the tree that BinaryDocument keeps: one root whose children hold the bytes in order,
 * each child with its own array and length. Offsets are not stored. A child's start is the sum of
 * its earlier siblings' lengths and the root's end is the sum of all of them, both recomputed on
 * each call. A child whose array is null or empty and whose state is 0 asks the document's
 * BinaryIOKit to fill it when its bytes are read.
 */
package org.wellevia.thex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Binary document element.
 */
public class BinaryElement implements Element 
{
    
    private AttributeSet m_attributes;
    private Document m_document;
    private BinaryElement m_parent;
    private int m_length;
    /**
     * Package visible so BinaryDocument.removeBytes can drop children directly; null until the
     * first addElement.
     */
    List<BinaryElement> m_elements;
    private int m_state;
    static final byte[] EMPTY =new byte[0];
    
    /**
     * Constructor for empty element
     * @param document
     * @param attributes
     * @param length
     */
    public BinaryElement( Document document, AttributeSet attributes, int length )
    {
        m_document = document;
        m_attributes = attributes;
        m_length = length;
    }

    private byte[] m_bytes;


    /**
     * constructor for initialized bytes with content.
     * 
     * @param document
     * @param attributes
     * @param b
     */
    public BinaryElement( Document document, AttributeSet attributes, byte[] b )
    {
        m_document = document;
        m_attributes = attributes;
        m_length = b.length;
        m_bytes = b;
    }
    
    public AttributeSet getAttributes()
    {
        return m_attributes;
    }
    
    public Document getDocument()
    {
        return m_document;
    }
    
    public Element getElement( int index )
    {
        if (m_elements == null) {
            return null;
        }
        return m_elements.get( index );
    }
    
    public int getElementCount()
    {
        return m_elements==null?0:m_elements.size();
    }
    
    /**
     * Returns the first child whose end is at or past offset, so a boundary offset belongs to the
     * earlier child. With children of 4 and 6 bytes, offsets 0 to 4 give 0 and 5 to 10 give 1.
     * Offset 11 gives -1, as does any offset on a node without children.
     */
    public int getElementIndex( int offset )
    {
        if( m_elements == null )
            return -1;
        int curr = 0;
        for( int i = 0 ; i < m_elements.size() ; i++ )
        {
            BinaryElement be = m_elements.get( i );
            curr += be.m_length;

            if( curr >= offset )
                return i;
        }
        return -1;
    }
    
    public int getEndOffset()
    {
        // A leaf ends at its start plus its length. A node with children returns the sum of their
        // lengths, which is its end when it starts at 0, as the root does.
        if (getElementCount() == 0) {
            return getStartOffset()+m_length;
        }
        int curr = 0;
        for( int i = 0 ; i < m_elements.size() ; i++ )
        {
            BinaryElement be = m_elements.get( i );
            curr += be.m_length;
        }
        return curr;
    }
    
    public String getName()
    {
        return (String) m_attributes.getAttribute( "$ename" );
    }
    
    public Element getParentElement()
    {
        return m_parent;
    }

    void setParentElement(BinaryElement parent)
    {
        m_parent = parent;
    }
    
    public int getStartOffset()
    {
        // The root starts at 0. A child walks its parent's list up to itself, so the cost grows
        // with its index.
        if (getParentElement() == null) {
            return 0;
        }
        int curr = 0;
        for( int i = 0 ; i < getParentElement().getElementCount() ; i++ )
        {
            BinaryElement be = (BinaryElement) getParentElement().getElement(i);
            if (be == this) {
                break;
            }
            curr += be.m_length;
        }
        return curr;
    }
    
    public boolean isLeaf()
    {
        return getElementCount() == 0; 
    }
    
    public void addElement( BinaryElement element )
    {
        if( m_elements == null)
            m_elements = new ArrayList<BinaryElement>();
        
        m_elements.add( element );
        element.setParentElement(this);
    }

    public void setLength( int length )
    {
        // an element without content keeps its length
        if (m_bytes != null && m_bytes.length != 0) {
            m_length = length;
        }
    }

    public int getState()
    {
        return m_state;
    }

    public void setState( int state )
    {
        m_state = state;
    }
    
    public byte[] getBytes()
    {
        // Loading is tried on every read while the array is empty and the state is 0. Any
        // exception from the IO kit is ignored, and the element then reads as empty.
        if( (m_bytes == null || m_bytes.length==0 ) && getState() == 0 )
        {
            try{
            ((BinaryDocument)getDocument()).getIoKit().setBlockData( this );
            } catch(Exception ex){
                
            }
        }
        // A missing array reads as the shared EMPTY array, never null.
        if (m_bytes == null) {
            return EMPTY;
        }
        
        return m_bytes;
    }

    public void setBytes( byte[] bytes )
    {
        m_bytes = bytes;
        // A null array leaves the length unchanged.
        if (bytes != null) {
            m_length = bytes.length;
        }
    }

    public void setBytes( byte[] bytes, int offset, int length )
    {
        // Copies the slice, so later changes to the source array do not reach this element.
        m_bytes = new byte[length];
        System.arraycopy(bytes, offset, m_bytes,0, length);
        m_length = m_bytes.length;
    }
}
