package org.wellevia.saxo;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes an XML document element by element to a Writer. Text and attribute values are escaped,
 * everything outside printable ASCII as a character reference, so the output reads back the same
 * whatever encoding the Writer uses. The Writer is flushed when the outermost element ends.
 */
public class SAXWriter {

    private Writer m_out;
    private int m_depth;
    /**
     * Set after an end tag, so that the parent's end tag goes on a line of its own.
     */
    private boolean m_closed;

    public SAXWriter(Writer out) {
        m_out = out;
    }

    public void startDocument() throws SAXException {
        write("<?xml version=\"1.0\"?>");
    }

    /**
     * atts may be null.
     */
    public void startElement(String name, Attributes atts) throws SAXException {
        StringBuffer sb = new StringBuffer(indent());
        sb.append('<').append(name);
        for (int i = 0; atts != null && i < atts.getLength(); i++) {
            sb.append(' ').append(atts.getQName(i)).append("=\"").append(escape(atts.getValue(i))).append('"');
        }
        write(sb.append('>').toString());
        m_depth++;
        m_closed = false;
    }

    /**
     * null writes nothing.
     */
    public void setContent(String text) throws SAXException {
        if (text != null) {
            write(escape(text));
        }
    }

    public void endElement(String name) throws SAXException {
        m_depth--;
        write((m_closed ? indent() : "") + "</" + name + ">");
        m_closed = true;
        if (m_depth == 0) {
            try {
                m_out.write('\n');
                m_out.flush();
            } catch (IOException ioex) {
                throw new SAXException(ioex);
            }
        }
    }

    private String indent() {
        StringBuffer sb = new StringBuffer("\n");
        for (int i = 0; i < m_depth; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    private void write(String s) throws SAXException {
        try {
            m_out.write(s);
        } catch (IOException ioex) {
            throw new SAXException(ioex);
        }
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            int c = s.codePointAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c < 32 || c > 126) {
                sb.append("&#").append(c).append(';');
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
