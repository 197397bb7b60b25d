/*
 * Lets a user keep a list of database connections, each with a driver class, URL, user and
 * password, read from and written back to an XML connections file. Every view shares one static
 * ConnectionDocument. The table model reads its rows straight from that document. A selection
 * listener copies the selected connection into the driver combo and text fields, and a focus
 * listener copies each edited field back into the current connection. Buttons add, remove and test
 * connections and add or edit drivers through a dialog, callers exchange connections as
 * Properties, and close() checks every connection before the file is written on a separate thread.
 */
package org.wellevia.swingext.connect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.wellevia.jdbc.Connection;
import org.wellevia.jdbc.ConnectionDocument;
import org.wellevia.jdbc.Driver;
import org.wellevia.saxo.SAXReader;
import org.wellevia.sql.LocalConnector;
import org.wellevia.swingext.form.Form;
import org.xml.sax.SAXException;

public class ConnectionView extends JPanel {
    /**
     * Shared by every ConnectionView in the process; null until initConnections loads it, and set
     * back to null by setConnectFile so the next load reads the new file.
     */
    private static ConnectionDocument document;
    /**
     * Why the shared document's file could not be read whole, or null. Such a file is not written
     * back, so the connections it holds are not lost.
     */
    private static Exception readError;
    /**
     * Status line for validation, read and test messages; focusLost blanks it to a single space.
     */
    private JTextField message;
    private JComboBox drivers;
    private JTextField url;
    private JTextField user;
    /**
     * Holds a JPasswordField; code that reads it casts to that type to get its characters.
     */
    private JTextField password;
    private JTable table;
    private JButton btnDelete;
    private JButton btnTest;
    /**
     * Null until setConnectFile or the first getConnectFile call supplies a file.
     */
    private File m_connectFile;

    /**
     * Copies the value of the field that lost focus into the current connection, choosing the
     * setter by the component name given in init.
     */
    private class FocusHandler implements FocusListener {
        public void focusGained(FocusEvent event) {
        }

        public void focusLost(FocusEvent event) {
            message.setText(" ");
            // getCurrentConnection runs first, so with no row selected a new connection is
            // appended and selected, and row below reads that new row.
            Connection c = getCurrentConnection();
            int row = table.getSelectedRow();
            String name = event.getComponent().getName();
            String value = null;
            if (name.equals("driverName")) {
                Driver d = (Driver)((JComboBox)event.getComponent()).getSelectedItem();
                // With an empty combo nothing is copied, though a connection may already have been
                // appended above.
                if (d == null) return;

                value = d.getClassName();
                c.setDriver(value);
                // A URL field that is blank or only whitespace gets the driver's URL prefix as its
                // starting value.
                if (isEmpty(url.getText())) {
                    url.setText(d.getUrlprefix());
                    c.setUrl(d.getUrlprefix());
                }
            } else if (name.equals("password")) {
                value = new String(((JPasswordField)event.getComponent()).getPassword());
                c.setPassword(value);
            } else {
                if (event.getComponent() instanceof JTextField) {
                    value = ((JTextField)event.getComponent()).getText();
                    if (name.equals("user")) {
                        c.setUser(value);
                    } else if (name.equals("url")) {
                        c.setUrl(value);
                    }
                }
            }

            // Even without messages, isConnectionValid reselects the row of an incomplete
            // connection, which passes through SelectionHander and reloads the fields from c.
            btnTest.setEnabled(isConnectionValid(c, false));
            ((ConnectionTableModel)table.getModel()).fireTableRowsUpdated(row, row + 1);
        }
    }

    /**
     * Dispatches on the action command that init set on each button.
     */
    private class ActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (event.getActionCommand().equals("driver.Add")) {
                // Makes sure a row is selected, so the later focus loss of the combo, which
                // fireDriver focuses, stores the driver into that connection.
                getCurrentConnection();
                fireDriver(null);
            } else if (event.getActionCommand().equals("driver.Edit")) {
                getCurrentConnection();
                fireDriver((Driver)drivers.getSelectedItem());
            } else if (event.getActionCommand().equals("new")) {
                // A new row is appended, and announced to the table, only when nothing is selected
                // or the selected connection already has a driver and URL. Otherwise the incomplete
                // selected connection is reused and cleared with its fields, rather than adding
                // another blank one.
                int idx = table.getSelectedRow();
                // The check reselects the row of an incomplete selected connection, with no
                // message shown, and that connection is then reused.
                if (idx == -1 || isConnectionValid((Connection)document.getConnections().get(idx), false)) {
                    table.clearSelection();
                    document.addConnection(new Connection());
                    idx = document.getConnections().size() - 1;
                    ((ConnectionTableModel)table.getModel()).fireTableRowsInserted(idx, idx);
                }
                if (drivers.getItemCount() > 0) {
                    drivers.setSelectedIndex(0);
                }
                url.setText("");
                user.setText("");
                password.setText("");
                // The connection takes the driver that the combo shows and the cleared fields.
                storeFields((Connection)document.getConnections().get(idx));
                
                // update table
                ((ConnectionTableModel)table.getModel()).fireTableRowsUpdated(idx, idx);
                // Selecting the row lets SelectionHander fill the fields from the connection.
                table.addRowSelectionInterval(idx, idx);
            } else if (event.getActionCommand().equals("remove")) {
                int idx = table.getSelectedRow();
                if (idx != -1) {
                    Connection c = (Connection)document.getConnections().get(idx);
                    // Once the connection is gone from the document, SelectionHander finds it
                    // missing and does not store the fields into it.
                    document.removeConnection(c);
                    
                    ((ConnectionTableModel)table.getModel()).fireTableRowsDeleted(idx, idx);
                    // Selects the row above the removed one, or row 0 when the first row was
                    // removed; nothing when no row is left.
                    if (idx > 0) idx--;
                    // Removing row 3 of 5 selects row 2; removing row 0 of 3 selects the new row
                    // 0; removing the only row leaves size 0 and no selection.
                    if (idx < document.getConnections().size()) table.getSelectionModel().setSelectionInterval(idx, idx);
                }
            } else if (event.getActionCommand().equals("test")) {
                int idx = table.getSelectedRow();
                if (idx != -1) {
                    Connection c = (Connection)document.getConnections().get(idx);
                    // Null when the driver is unknown or has no class path entries.
                    String classpath = findClassPath(c.getDriver());

                    // Uses the values stored in the connection, not the text in the fields.
                    LocalConnector con = new LocalConnector(classpath, c.getDriver(), c.getUrl(), c.getUser(), c.getPassword());
                    try {
                        // Opening and closing at once proves the settings work; an SQLException
                        // shows its message in red.
                        con.getConnection().close();
                        setMessage("Succes!", Color.blue);
                    } catch (SQLException sqex) {
                        setMessage(sqex.getMessage(), Color.red);
                    }
                }
            }
        }
    }

    /**
     * Keeps the detail fields in step with the selected table row, and enables remove and test
     * only while a row is shown.
     */
    private class SelectionHander implements ListSelectionListener {
        /**
         * The connection whose values the fields show.
         */
        private Connection shown;

        public void valueChanged(ListSelectionEvent event) {
            int row = table.getSelectedRow();
            boolean b = false;
            // The focus leaves a field only after the new row is selected, so edits still in the
            // fields and the combo are first stored in the connection they were made for.
            if (shown != null && document.getConnections().contains(shown)) {
                storeFields(shown);
            }
            shown = null;
            // A selection outside the model's rows leaves the fields as they are and the buttons
            // disabled.
            if (row != -1 && row < table.getRowCount()) {
                Connection c = (Connection)document.getConnections().get(row);
                shown = c;
                b = true;

                // drivers
                Driver driver;
                // Selects the combo entry whose class name equals the connection's driver; with no
                // match the combo keeps its previous entry.
                for (int i = 0; i < drivers.getItemCount(); i++) {
                    driver = (Driver)drivers.getItemAt(i);
                    if (c.getDriver() != null && c.getDriver().equals(driver.getClassName())) {
                        drivers.setSelectedIndex(i);
                    }
                }
                url.setText(c.getUrl());
                user.setText(c.getUser());
                password.setText(c.getPassword());
            }

            btnDelete.setEnabled(b);
            btnTest.setEnabled(b);
        }
    }

    /**
     * Reads rows straight from the shared document, so each change to its connection list must be
     * announced with the matching fire call; the columns come from setColumnModel.
     */
    private class ConnectionTableModel extends DefaultTableModel {
        public ConnectionTableModel() {
            super();
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getRowCount() {
            if (document != null && document.getConnections() != null) {
                return document.getConnections().size();
            }

            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (document != null && document.getConnections() != null) {
                Connection c = (Connection)document.getConnections().get(rowIndex);
                switch (columnIndex) {
                // Column indexes 0 to 2 match the model indexes set in setColumnModel; any other
                // index yields null.
                case 0: return c.getDriver();
                case 1: return c.getUrl();
                case 2: return c.getUser();
                }
            }

            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    /**
     * A double click in the table confirms the enclosing Form, when this panel sits directly
     * inside one.
     */
    class MouseHandler extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() >= 2) {
                Container c = getParent();
                if (c instanceof Form) {
                    ((Form)c).performOk();
                }
            }
        }
    }

    public ConnectionView() {
        super();

        // init must run first: initConnections writes to the message field and the driver combo
        // that init creates.
        init();
        initConnections();
    }

    /**
     * Each connection is checked with messages shown. The first one lacking a driver or URL stops
     * the check and gets selected. The file is written only when all of them pass and it was read
     * whole, so false means nothing was written.
     */
    public boolean close() {
        boolean result = true;

        if (document.getConnections() != null) {
            for (int i = 0; i < document.getConnections().size(); i++) {
                result = isConnectionValid((Connection)document.getConnections().get(i), true);
                if (!result) break;
            }
        }

        if (result && readError == null) {
            // The write runs on its own thread, so close returns before the file is written.
            writeConnections();
        }

        return result;
    }

    public void setSelectedConnection(Properties p) {
        setSelectedConnection(p, null);
    }

    /**
     * Keys are the prefix plus driver, url, user and password; a null prefix means none, so prefix
     * "db." reads "db.url".
     */
    public void setSelectedConnection(Properties p, String prefix) {
        if (prefix == null) prefix = "";

        // try to find the connection
        Connection c = new Connection(p.getProperty(prefix + "user") + "@" + p.getProperty(prefix + "url"), p.getProperty(prefix + "driver"), p.getProperty(prefix + "url"), p.getProperty(prefix + "user"), p.getProperty(prefix + "password"));

        int idx = -1;
        Connection co;
        for (int i = 0; i < document.getConnections().size(); i++) {
            co = (Connection)document.getConnections().get(i);
            // A stored connection matches on an equal URL and either no user or the same user;
            // when several match, the last one wins.
            if (co.getUrl().equals(c.getUrl())) {
                if (co.getUser() == null || co.getUser().equals(c.getUser())) {
                    idx = i;
                }
            }
        }

        // connection not found, add it
        if (idx == -1) {
            // Appending the connection built from the properties lets later calls find it.
            document.addConnection(c);
            idx = document.getConnections().size() - 1;
            ((DefaultTableModel)table.getModel()).fireTableRowsInserted(idx, idx);
        }

        // set the connection
        table.getSelectionModel().setSelectionInterval(idx, idx);
    }

    public Properties getSelectedConnection() {
        return getSelectedConnection(null);
    }

    public Properties getSelectedConnection(String prefix) {
        if (prefix == null) prefix = "";

        // Returns null when no row is selected.
        int idx = table.getSelectedRow();
        if (idx != -1) {
            Connection c = (Connection)document.getConnections().get(idx);
            Properties p = new Properties();
            // Properties rejects null values, so the selected connection must have driver and URL
            // set; a user or password left empty is "". classpath is added only when the driver
            // has class path entries.
            p.setProperty(prefix + "driver", c.getDriver());
            p.setProperty(prefix + "url", c.getUrl());
            p.setProperty(prefix + "user", c.getUser() == null ? "" : c.getUser());
            p.setProperty(prefix + "password", c.getPassword() == null ? "" : c.getPassword());

            String path = findClassPath(c.getDriver());
            if (path != null) {
                p.setProperty(prefix + "classpath", path);
            }

            return p;
        }

        return null;
    }

    /**
     * Affects every view, as the document is static; only this view's driver combo is refilled.
     */
    public void setConnectFile(File f) {
        m_connectFile = f;
        document = null;
        initConnections();
    }

    protected File getConnectFile() {
        if (m_connectFile == null) {
            // A relative path, resolved against the working directory.
            m_connectFile = new File("conf", "connections.xml");
        }

        return m_connectFile;
    }

    private void init() {
        ActionHandler ah = new ActionHandler();
        FocusHandler fh = new FocusHandler();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // table
        JPanel list = new JPanel(new BorderLayout());
        table = new JTable();
        table.getSelectionModel().addListSelectionListener(new SelectionHander());
        table.addMouseListener(new MouseHandler());

        JScrollPane scrollTable = new JScrollPane();
        scrollTable.setPreferredSize(new Dimension(400, 150));
        scrollTable.setViewportView(table);
        // setColumnModel must follow setModel: setting a model makes the table rebuild its columns
        // from it, and this model declares none.
        table.setModel(new ConnectionTableModel());
        setColumnModel(table);
        list.add(scrollTable, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnNew = new JButton("new");
        btnNew.setActionCommand("new");
        btnNew.addActionListener(ah);
        buttons.add(btnNew);

        btnDelete = new JButton("remove");
        btnDelete.setActionCommand("remove");
        btnDelete.addActionListener(ah);
        btnDelete.setEnabled(false);
        buttons.add(btnDelete);

        list.add(buttons, BorderLayout.SOUTH);
        add(list, BorderLayout.CENTER);

        // detail panel
        JPanel detail = new JPanel(new GridBagLayout());
        detail.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 0;
        detail.add(new JLabel("driver:"), gbc);

        drivers = new JComboBox();
        // The names set on the combo and the fields are the keys FocusHandler compares against.
        drivers.setName("driverName");
        drivers.addFocusListener(fh);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx++;
        gbc.gridwidth = 2;
        detail.add(drivers, gbc);

        JButton btnDriver = new JButton("edit");
        btnDriver.setActionCommand("driver.Edit");
        btnDriver.addActionListener(ah);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridx += 2;
        detail.add(btnDriver, gbc);

        JButton btnAddDriver = new JButton("add");
        btnAddDriver.setActionCommand("driver.Add");
        btnAddDriver.addActionListener(ah);
        gbc.gridwidth = 1;
        gbc.gridx++;
        detail.add(btnAddDriver, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        detail.add(new JLabel("url:"), gbc);

        url = new JTextField();
        url.setName("url");
        url.addFocusListener(fh);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx++;
        gbc.gridwidth = 4;
        detail.add(url, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
        detail.add(new JLabel("user:"), gbc);

        user = new JTextField();
        user.setName("user");
        user.addFocusListener(fh);
        gbc.gridx++;
        gbc.weightx = 0.4;
        detail.add(user, gbc);

        gbc.gridx++;
        gbc.weightx = 0.0;
        detail.add(new JLabel("password:"), gbc);

        gbc.gridx++;
        gbc.gridwidth = 2;
        gbc.weightx = 0.4;
        password = new JPasswordField();
        password.setName("password");
        password.addFocusListener(fh);
        detail.add(password, gbc);

        message = new JTextField(" ");
        message.setOpaque(false);
        message.setEditable(false);
        // Not focusable, so clicking the message never takes focus away from a field.
        message.setFocusable(false);
        message.setBorder(BorderFactory.createEmptyBorder());
        message.setForeground(Color.red);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 3;
        detail.add(message, gbc);

        btnTest = new JButton("test");
        btnTest.setActionCommand("test");
        btnTest.addActionListener(ah);
        btnTest.setEnabled(false);
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx += 3;
        detail.add(btnTest, gbc);

        add(detail, BorderLayout.SOUTH);
    }

    private void setColumnModel(JTable table) {
        // Each column's model index picks a case in ConnectionTableModel.getValueAt; 100, 125 and
        // 50 are the starting widths.
        int idx = 0;
        DefaultTableColumnModel model = new DefaultTableColumnModel();
        TableColumn t = new TableColumn(idx++, 100);
        t.setIdentifier("driverName");
        t.setHeaderValue("driver");
        model.addColumn(t);

        t = new TableColumn(idx++, 125);
        t.setIdentifier("url");
        t.setHeaderValue("url");
        model.addColumn(t);

        t = new TableColumn(idx++, 50);
        t.setIdentifier("user");
        t.setHeaderValue("user");
        model.addColumn(t);

        table.setColumnModel(model);
    }

    private void initConnections() {
        // Loads only when the shared document is null. A missing file is no error; a parse or read
        // error keeps whatever was read so far and is shown. Every view fills its driver combo
        // from the shared document.
        if (document == null) {
            // Cleared before each load, so an error from an earlier file does not block writing a
            // freshly read one.
            readError = null;
            try {
                document = new ConnectionDocument();

                SAXReader p = new SAXReader();
                p.setContentHandler(document);
                p.parse(getConnectFile().getAbsolutePath());

            } catch (SAXException saex) {
                readError = saex;
            } catch (FileNotFoundException fnex) {
            } catch (IOException iex) {
                readError = iex;
            }
        }
        // readError outlives the load, so each view created while it is set shows the message.
        if (readError != null) setMessage("Cannot read " + getConnectFile(), Color.red);
        fillDrivers();
    }

    private void writeConnections() {
        // WRITE makes the document write itself to its file when run
        document.setAction(ConnectionDocument.WRITE);
        document.setFilename(getConnectFile().getAbsolutePath());

        Thread t = new Thread(document);
        t.start();
    }

    private void fillDrivers() {
        drivers.removeAllItems();
        if (document.getDrivers() != null) {
            for (Iterator it = document.getDrivers().iterator(); it.hasNext();) {
                drivers.addItem(it.next());
            }
        }
    }

    private void setMessage(String text, Color c) {
        message.setText(text);
        message.setForeground(c);
        // Moves the caret to the start, so a message wider than the field shows from its
        // beginning.
        message.setCaretPosition(0);
    }

    /**
     * The driver is checked before the URL, so only the first missing value is reported;
     * whitespace counts as missing. The row of an incomplete connection is reselected whether or
     * not messages are shown, which passes through SelectionHander.
     */
    private boolean isConnectionValid(Connection c, boolean showMessage) {
        boolean result = true;
        int idx = document.getConnections().indexOf(c);
        
        if (isEmpty(c.getDriver())) {
            if (showMessage) setMessage("Did not define a driver for this connection", Color.red);
            result = false;
        } else if (isEmpty(c.getUrl())) {
            if (showMessage) setMessage("Did not define a URL for this connection", Color.red);
            result = false;
        }

        if (!result) {
            table.clearSelection();
            table.addRowSelectionInterval(idx, idx);
        }

        return result;
    }
    
    private static final boolean isEmpty(String s) {
        // null, "" and "   " all count as empty.
        if (s == null || s.trim().length() == 0) return true;
        return false;
    }

    private void fireDriver(Driver driver) {
        // Add passes null to the dialog and Edit passes the combo's driver; a null result changes
        // nothing.
        Driver d = DriverView.showDailog(SwingUtilities.windowForComponent(this), document.getDrivers(), driver);
        if (d != null) {
            // The dialog marks a removal with the class name DELETED.
            if ("DELETED".equals(d.getClassName())) {
                document.removeDriver(d);
                drivers.removeItem(d);
                // Focus goes to the combo, so leaving it later runs FocusHandler and stores the
                // combo's driver in the current connection.
                drivers.requestFocus();
            } else {
                // An edited driver is removed and added again, so it moves to the end of the
                // document's driver list and of the combo.
                if (document.getDrivers() != null) {
                    document.getDrivers().remove(d);
                }
                document.addDriver(d);

                drivers.removeItem(d);
                drivers.addItem(d);
                drivers.setSelectedItem(d);
                drivers.requestFocus();
            }
        }
    }

    private Connection getCurrentConnection() {
        int row = table.getSelectedRow();
        Connection c = null;

        // With nothing selected, a new connection is appended, announced to the table and
        // selected. Callers therefore always get a connection backed by a row. It keeps what the
        // fields hold and takes the driver that the combo shows, as selecting it fills the fields.
        if (row == -1) {
            c = new Connection();
            storeFields(c);
            document.addConnection(c);

            int newRow = document.getConnections().size() - 1;
            ((DefaultTableModel)table.getModel()).fireTableRowsInserted(newRow, newRow);
            table.addRowSelectionInterval(newRow, newRow);

        } else {
            c = (Connection)document.getConnections().get(row);
        }

        return c;
    }

    /**
     * Copies the driver that the combo shows, when it shows one, and the fields into c.
     */
    private void storeFields(Connection c) {
        if (drivers.getSelectedItem() != null) c.setDriver(((Driver)drivers.getSelectedItem()).getClassName());
        c.setUrl(url.getText());
        c.setUser(user.getText());
        c.setPassword(new String(((JPasswordField)password).getPassword()));
    }

    private String findClassPath(String driverName) {
        if (driverName == null) return null;

        // This local list hides the drivers combo field of the same name.
        List drivers = document.getDrivers();
        if (drivers != null) {
            for (int i = 0; i < drivers.size(); i++) {
                // The first driver with this class name and at least one entry wins; a match
                // without entries lets the search go on.
                if (driverName.equals(((Driver)drivers.get(i)).getClassName())) {
                    URL[] cs = ((Driver)drivers.get(i)).getClassPath();
                    if (cs != null && cs.length > 0) {
                        StringBuffer sb = new StringBuffer();

                        // Paths are joined with the path separator: /a.jar:/b.jar.
                        for (int j = 0; j < cs.length; j++) {
                            if (j > 0) sb.append(File.pathSeparator);
                            // getPath keeps only the path part of each URL, so file:/a.jar adds
                            // /a.jar.
                            sb.append(cs[j].getPath());
                        }

                        return sb.toString();
                    }
                }
            }
        }

        return null;
    }
}
