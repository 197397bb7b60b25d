/*
 * Reads and writes an XML list of JDBC driver and connection entries, held in memory as Driver and
 * Connection objects. Reading runs through SAX callbacks: startElement picks the object being
 * filled into last or records a child element name in lastName, characters passes the text to the
 * matching setter, and endElement clears lastName and attaches a finished classpath. Writing walks
 * both lists and emits a connectionInfo root with all driver elements before all connection
 * elements. run chooses between the two by action and filename, which must be set before it is
 * called.
 */
package org.wellevia.jdbc;

import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.wellevia.saxo.SAXReader;
import org.wellevia.saxo.SAXWriter;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A saxreader with actions to read or write xml files with driver- and
 * connection informations
 * 
 * 
 * @see Driver
 * @see Connection
 */
public class ConnectionDocument implements ContentHandler, Runnable {

    public static final int READ = 0;

    public static final int WRITE = 1;

    /**
     * The object the current text belongs to: the latest Driver or Connection, or the URL list of
     * an open classpath element.
     */
    private Object last;

    /**
     * Name of the last opened child element, which selects the setter in characters; it is null
     * between an end tag and the next start tag.
     */
    private String lastName;

    private List drivers;

    private List connections;

    private int action = READ;

    private String filename;

    public void setDocumentLocator(Locator locator) {
    }

    /**
     * Each parse starts from fresh lists, so drivers or connections set or added before reading
     * are replaced.
     */
    public void startDocument() throws SAXException {
        drivers = new ArrayList();
        connections = new ArrayList();
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("driver")) {
            last = new Driver();
            drivers.add(last);
        } else if (localName.equals("connection")) {
            last = new Connection();
            connections.add(last);
        } else if (localName.equals("classpath")) {
            // A classpath collects URLs in a new list, and last points at that list until the
            // closing tag hands it to the driver.
            last = new ArrayList();
        } else lastName = localName;
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Text after an end tag, such as the indentation before the next element, sets nothing.
        lastName = null;
        // Example: <driver><name>N</name><classpath><path>file:/a.jar</path></classpath></driver>
        // fills a one-element list, turns it into URL[1] and sets it on the most recently added
        // driver. If no driver has been parsed yet, the list is dropped.
        if (localName.equals("classpath") && last instanceof ArrayList && !drivers.isEmpty()) {
            URL[] urls = new URL[((ArrayList) last).size()];
            ((ArrayList) last).toArray(urls);
            Driver d = (Driver) drivers.get(drivers.size() - 1);
            d.setClassPath(urls);
            // Restoring the driver as last lets a name or url element after the classpath still
            // reach it.
            last = d;
        }
    }

    /**
     * The same url element name goes to Driver.setUrlprefix or Connection.setUrl, depending on
     * which object is open.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (last instanceof Driver) {
            Driver d = (Driver) last;
            if ("name".equals(lastName)) d.setClassName(new String(ch, start, length));
            else if ("url".equals(lastName)) d.setUrlprefix(new String(ch, start, length));
        } else if (last instanceof Connection) {
            Connection c = (Connection) last;
            if ("driverName".equals(lastName)) c.setDriver(new String(ch, start, length));
            else if ("url".equals(lastName)) c.setUrl(new String(ch, start, length));
            else if ("user".equals(lastName)) c.setUser(new String(ch, start, length));
            else if ("password".equals(lastName)) c.setPassword(new String(ch, start, length));
        } else if (last instanceof ArrayList && "path".equals(lastName)) {
            // A path that java.net.URL rejects becomes a SAXException, which ends the parse; run
            // then prints it.
            try {
                ((ArrayList) last).add(new URL(new String(ch, start, length)));
            } catch (MalformedURLException muex) {
                throw new SAXException(muex);
            }
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }

    public List getConnections() {
        return connections;
    }

    public List getDrivers() {
        return drivers;
    }

    public void setConnections(List list) {
        connections = list;
    }

    public void setDrivers(List list) {
        drivers = list;
    }

    /**
     * writes these properties into a xml format file
     * 
     * @param fileName
     *            the destination
     * @throws IOException
     * @throws SAXException
     */
    public void writeDocument(String fileName) throws IOException, SAXException {
        FileWriter fw = new FileWriter(fileName);
        SAXWriter sw = new SAXWriter(fw);
        sw.startDocument();
        sw.startElement("connectionInfo", null);

        // A null list is skipped, so with neither list set the file holds only an empty
        // connectionInfo root.
        if (drivers != null) {
            Iterator it = drivers.iterator();
            while (it.hasNext())
                write(sw, (Driver) it.next());
        }
        if (connections != null) {
            Iterator it = connections.iterator();
            while (it.hasNext())
                write(sw, (Connection) it.next());
        }

        sw.endElement("connectionInfo");
        fw.close();
    }

    private void write(SAXWriter w, Driver d) throws SAXException {
        w.startElement("driver", null);
        w.startElement("name", null);
        w.setContent(d.getClassName());
        w.endElement("name");
        w.startElement("url", null);
        w.setContent(d.getUrlprefix());
        w.endElement("url");
        // A class path is written only when it is non-null. An empty array yields an empty
        // classpath element, which reads back as a zero-length array.
        if (d.getClassPath() != null) {
            w.startElement("classpath", null);
            for (int i = 0; i < d.getClassPath().length; i++) {
                w.startElement("path", null);
                w.setContent(d.getClassPath()[i].toString());
                w.endElement("path");
            }
            w.endElement("classpath");
        }
        w.endElement("driver");
    }

    /**
     * The id is left out; only the four fields that characters reads back are written.
     */
    private void write(SAXWriter w, Connection c) throws SAXException {
        w.startElement("connection", null);
        w.startElement("driverName", null);
        w.setContent(c.getDriver());
        w.endElement("driverName");
        w.startElement("url", null);
        w.setContent(c.getUrl());
        w.endElement("url");
        w.startElement("user", null);
        w.setContent(c.getUser());
        w.endElement("user");
        w.startElement("password", null);
        w.setContent(c.getPassword());
        w.endElement("password");
        w.endElement("connection");
    }

    /**
     * An action other than READ or WRITE does nothing. Exceptions are printed and not rethrown, so
     * run always returns normally.
     */
    public void run() {
        try {
            if (getAction() == WRITE) {
                writeDocument(getFilename());
            } else if (getAction() == READ) {
                XMLReader reader = new SAXReader();
                reader.setContentHandler(this);
                reader.parse(new InputSource(getFilename()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getAction() {
        return action;
    }

    public String getFilename() {
        return filename;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setFilename(String string) {
        filename = string;
    }

    public void addDriver(Driver d) {
        // The lists stay null until a parse, a setter or the first add creates them.
        if (drivers == null) drivers = new ArrayList();
        drivers.add(d);
    }

    public void removeDriver(Driver d) {
        if (drivers == null) return;
        // Driver does not override equals, so only the very same instance is removed.
        drivers.remove(d);
    }

    public void addConnection(Connection c) {
        if (connections == null) connections = new ArrayList();
        connections.add(c);
    }

    public void removeConnection(Connection c) {
        // Removal matches by identity here too, since Connection does not override equals.
        if (connections != null) connections.remove(c);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

}
