package org.wellevia.saxo;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * XMLReader over the platform's SAX parser. It reports local names and hands the content handler
 * each element's text once and whole, in an array of exactly its length; text of blanks only
 * between elements is dropped. A system id that is no URL is read as a file path.
 */
public class SAXReader extends XMLFilterImpl {

    private StringBuffer m_text = new StringBuffer();

    public SAXReader() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            setParent(factory.newSAXParser().getXMLReader());
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void parse(InputSource input) throws SAXException, IOException {
        if (input.getByteStream() == null && input.getCharacterStream() == null && input.getSystemId() != null) {
            try {
                new URL(input.getSystemId());
            } catch (MalformedURLException muex) {
                input.setByteStream(new FileInputStream(input.getSystemId()));
            }
        }
        try {
            super.parse(input);
        } finally {
            if (input.getByteStream() != null) {
                input.getByteStream().close();
            }
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        flush();
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        flush();
        super.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        m_text.append(ch, start, length);
    }

    private void flush() throws SAXException {
        if (m_text.toString().trim().length() > 0) {
            char[] ch = m_text.toString().toCharArray();
            super.characters(ch, 0, ch.length);
        }
        m_text.setLength(0);
    }
}
