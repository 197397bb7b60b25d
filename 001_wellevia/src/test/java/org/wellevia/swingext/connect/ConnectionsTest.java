/*
 * Drives the connection dialog and its driver dialog on the event thread, as a user would, against
 * connection files built per test in a temporary folder. Each file names the H2 driver with its
 * jar, which comes from outside the test class path, so every connection test also loads the
 * driver through its own class loader. The helpers find components by type, name or editability
 * beneath the current view and run each step on the event thread. Windows left open by a test are
 * disposed after it.
 */
package org.wellevia.swingext.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.wellevia.test.Dialogs.await;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellevia.jdbc.Connection;
import org.wellevia.jdbc.ConnectionDocument;
import org.wellevia.jdbc.Driver;
import org.wellevia.sql.LocalConnector;
import org.wellevia.test.Dialogs;

/**
 * The connection dialog, its driver dialog and connection tests against H2 through its jar.
 */
class ConnectionsTest {

    /**
     * JUnit makes a new folder for each test, so connection files and the H2 database files start
     * empty each time.
     */
    @TempDir
    Path m_dir;

    /**
     * The view being driven, set by show or taken from a dialog; named, table and message all
     * search beneath it, so it has to be set before they are used.
     */
    private ConnectionView m_view;

    /** H2 is kept off the test class path; the build names its jar. */
    static File h2Jar() {
        // The build must set this property, because new File throws a NullPointerException when
        // the property is missing.
        return new File(System.getProperty("h2.jar"));
    }

    /** A connection file holding the H2 driver, with the given extra jars, and connections. */
    private File file(File[] extraJars, Connection... connections) throws Exception {
        ConnectionDocument doc = new ConnectionDocument();
        Driver d = new Driver("org.h2.Driver", "jdbc:h2:");
        // The H2 jar always comes first and the extra jars follow in their given order; the OK
        // test expects this same order in the classpath property.
        URL[] path = new URL[1 + extraJars.length];
        path[0] = h2Jar().toURI().toURL();
        for (int i = 0; i < extraJars.length; i++)
            path[i + 1] = extraJars[i].toURI().toURL();
        d.setClassPath(path);
        doc.addDriver(d);
        for (Connection c : connections)
            doc.addConnection(c);
        // Every call writes to the same name in the test's folder, so a second call in one test
        // replaces the first file.
        File f = m_dir.resolve("connections.xml").toFile();
        doc.writeDocument(f.getPath());
        return f;
    }

    private ConnectionView show(File f) throws Exception {
        // Built and shown on the event thread in a visible frame, because the focus requests made
        // by type only succeed in a showing window.
        onEdt(() -> {
            m_view = new ConnectionView();
            m_view.setConnectFile(f);
            JFrame frame = new JFrame();
            frame.add(m_view);
            frame.pack();
            frame.setVisible(true);
        });
        return m_view;
    }

    @AfterEach
    void close() throws Exception {
        // Disposes every window, including dialogs a failed step left open, so none of them is
        // found or stays on screen in the next test.
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    private <T extends JComponent> T named(String name, Class<T> type) {
        // Returns the first match in the order Dialogs.all gives, and fails with the missing name
        // rather than returning null.
        for (T c : Dialogs.all(m_view, type))
            if (name.equals(c.getName()))
                return c;
        throw new AssertionError(name);
    }

    private JTable table() {
        return Dialogs.all(m_view, JTable.class).get(0);
    }

    private JTextField message() {
        // The status line is taken to be the first text field that cannot be edited; every other
        // field is for input.
        for (JTextField f : Dialogs.all(m_view, JTextField.class))
            if (!f.isEditable())
                return f;
        throw new AssertionError("message");
    }

    /** Gives the field the focus and types text; it is stored when the focus moves on. */
    private void type(String field, String text) throws Exception {
        JTextField f = named(field, JTextField.class);
        onEdt(() -> f.requestFocusInWindow());
        // A focus request completes asynchronously, so the text is set only after the field holds
        // the focus. Otherwise the focus loss that stores the value might not follow the text.
        assertTrue(await(f::hasFocus), field);
        onEdt(() -> f.setText(text));
    }

    private void press(String text) throws Exception {
        onEdt(() -> Dialogs.press(m_view, text));
    }

    private void select(int row) throws Exception {
        onEdt(() -> table().setRowSelectionInterval(row, row));
    }

    private Object cell(int row, int column) {
        // Reads the model rather than the rendered table. Column 0 holds the driver, column 1 the
        // URL and column 2 the user.
        return table().getModel().getValueAt(row, column);
    }

    @Test
    void connectionsAreAddedEditedRemovedAndReadBackFromTheFile() throws Exception {
        File f = file(new File[0]);
        show(f);
        press("new");
        type("url", "jdbc:h2:mem:one");
        // The ampersand, the angle bracket and the non-ASCII letter must come back unchanged when
        // the file is read again at the end of the test.
        type("password", "p&w<d \u00e4");
        type("user", "sa");
        press("new");
        type("url", "jdbc:h2:mem:two");
        type("user", "tom");
        select(0);
        // Row 0 is edited after the second row was added. Selecting row 1 afterwards moves the
        // focus away, which stores the edit before the cell is checked.
        type("url", "jdbc:h2:mem:first");
        select(1);
        assertEquals("jdbc:h2:mem:first", cell(0, 1));
        assertEquals("org.h2.Driver", cell(1, 0));
        // Removes the selected row, the one for the second database, so only the first row
        // remains.
        press("remove");
        assertEquals(1, table().getRowCount());
        onEdt(() -> assertTrue(m_view.close()));
        // Saving may finish after close returns, so the file is polled; read gives an empty string
        // while the file cannot be read, which only fails this round of the check.
        assertTrue(await(() -> read(f).contains("jdbc:h2:mem:first") && !read(f).contains("two")));

        ConnectionView[] second = new ConnectionView[1];
        onEdt(() -> second[0] = new ConnectionView());
        // A new view, before any file is set on it, already lists exactly one driver.
        assertEquals(1, Dialogs.all(second[0], JComboBox.class).get(0).getItemCount());
        show(f);
        assertEquals(1, table().getRowCount());
        assertEquals("jdbc:h2:mem:first", cell(0, 1));
        assertEquals("sa", cell(0, 2));
        select(0);
        assertEquals("p&w<d \u00e4", m_view.getSelectedConnection().getProperty("password"));
    }

    private static String read(File f) {
        try {
            // The file is decoded as UTF-8. Any failure gives an empty string, so a poll waiting
            // on the content simply tries again.
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Test
    void okReturnsTheChosenConnectionAsProperties() throws Exception {
        // The extra jar is never created, because only its path is checked in the classpath
        // property.
        File other = m_dir.resolve("other.jar").toFile();
        File f = file(new File[] { other }, new Connection(null, "org.h2.Driver", "jdbc:h2:mem:a", "sa", null),
                new Connection(null, "org.h2.Driver", "jdbc:h2:mem:b", "sa", "pw"));
        Properties[] result = new Properties[1];
        Dialogs.answer(() -> result[0] = ConnectionPane.showDialog(null), d -> {
            m_view = Dialogs.all(d.getContentPane(), ConnectionView.class).get(0);
            m_view.setConnectFile(f);
            Dialogs.press(d, "new");
            Dialogs.press(d, "Ok");
            assertTrue(d.isShowing());
            // A new row without a URL makes Ok fail: the dialog stays open and the status line
            // shows the reason.
            assertEquals("Did not define a URL for this connection", message().getText());
            Dialogs.press(d, "remove");
            table().setRowSelectionInterval(0, 0);
            Dialogs.press(d, "Ok");
        });
        assertTrue(await(() -> result[0] != null));
        assertEquals("org.h2.Driver", result[0].getProperty("driver"));
        assertEquals("jdbc:h2:mem:a", result[0].getProperty("url"));
        assertEquals("sa", result[0].getProperty("user"));
        // The first connection was stored with a null password, and the returned properties carry
        // it as an empty string rather than leaving it out.
        assertEquals("", result[0].getProperty("password"));
        assertEquals(h2Jar().getPath() + File.pathSeparator + other.getPath(), result[0].getProperty("classpath"));
    }

    @Test
    void testConnectsThroughTheDriverJarAndClosesOrShowsTheDatabaseError() throws Exception {
        // H2 creates the first database on its first connection, using these credentials. The
        // second URL has IFEXISTS=TRUE and points at a database that does not exist, so H2 refuses
        // it.
        show(file(new File[0], new Connection(null, "org.h2.Driver", "jdbc:h2:" + m_dir + "/db/secure", "bob", "secret"),
                new Connection(null, "org.h2.Driver", "jdbc:h2:" + m_dir + "/none;IFEXISTS=TRUE", "sa", "")));
        select(0);
        // Testing twice must succeed twice, so the first test must not leave anything that blocks
        // a second connection.
        for (int i = 0; i < 2; i++) {
            press("test");
            assertEquals("Succes!", message().getText());
        }
        assertEquals(Color.blue, message().getForeground());
        Properties p = m_view.getSelectedConnection();
        // Connects again with only the returned properties, which shows that they hold everything
        // LocalConnector needs outside the dialog.
        new LocalConnector(p.getProperty("classpath"), p.getProperty("driver"), p.getProperty("url"), p.getProperty("user"),
                p.getProperty("password")).getConnection().close();
        select(1);
        press("test");
        assertTrue(message().getText().contains("not found"), message().getText());
        assertEquals(Color.red, message().getForeground());
    }

    @Test
    void removingTheLastRowLeavesNoSelectionAndNewStillWorks() throws Exception {
        show(file(new File[0], new Connection(null, "org.h2.Driver", "jdbc:h2:mem:x", "sa", "")));
        select(0);
        press("remove");
        // Removing the only row leaves the table without a selection (-1), and new must still add
        // an editable row 0.
        assertEquals(-1, table().getSelectedRow());
        press("new");
        type("url", "jdbc:h2:mem:y");
        type("user", "sa");
        assertEquals("jdbc:h2:mem:y", cell(0, 1));
        // The new row takes the file's only driver.
        assertEquals("org.h2.Driver", cell(0, 0));
    }

    @Test
    void typedValuesAndAChosenDriverStayWithTheirRow() throws Exception {
        ConnectionDocument doc = new ConnectionDocument();
        doc.addDriver(new Driver("org.h2.Driver", "jdbc:h2:"));
        doc.addDriver(new Driver("org.other.Driver", "jdbc:other:"));
        File f = m_dir.resolve("two.xml").toFile();
        doc.writeDocument(f.getPath());
        show(f);
        // The file has drivers but no connections, yet typing still fills row 0, and its driver is
        // the first one in the file.
        type("url", "jdbc:h2:mem:typed");
        type("user", "sa");
        assertEquals("jdbc:h2:mem:typed", cell(0, 1));
        assertEquals("org.h2.Driver", cell(0, 0));

        press("new");
        type("url", "jdbc:h2:mem:b");
        type("user", "sa");
        select(0);
        JComboBox<?> drivers = named("driverName", JComboBox.class);
        // The combo box gets the focus first, as for the text fields, so that the view treats the
        // change as the user's edit of the selected row.
        onEdt(() -> drivers.requestFocusInWindow());
        assertTrue(await(drivers::hasFocus));
        onEdt(() -> drivers.setSelectedIndex(1));
        // Moving to row 1 and back must keep the other driver on row 0 and must not copy it to row
        // 1.
        select(1);
        select(0);
        assertEquals("org.other.Driver", m_view.getSelectedConnection().getProperty("driver"));
        assertEquals("org.h2.Driver", cell(1, 0));
    }

    @Test
    void aDriverIsDefinedByScanningItsJarAndEditedWithoutADoubleEntry() throws Exception {
        Driver[] result = new Driver[1];
        Dialogs.answer(() -> result[0] = DriverView.showDailog(null, null, null), d -> {
            @SuppressWarnings("unchecked")
            DefaultListModel<Object> jars = (DefaultListModel<Object>) Dialogs.all(d.getContentPane(), JList.class).get(0).getModel();
            jars.addElement(h2Jar());
            for (AbstractButton b : Dialogs.all(d.getContentPane(), AbstractButton.class))
                if ("classpath.Scan".equals(b.getActionCommand()))
                    b.doClick();
            // A scan of the listed jar must select the H2 driver class in the first combo box.
            assertEquals("org.h2.Driver", Dialogs.all(d.getContentPane(), JComboBox.class).get(0).getSelectedItem());
            // The second text field holds the URL prefix.
            Dialogs.all(d.getContentPane(), JTextField.class).get(1).setText("jdbc:h2:");
            Dialogs.press(d, "Ok");
        });
        assertTrue(await(() -> result[0] != null));
        assertEquals("org.h2.Driver", result[0].getClassName());
        assertEquals("jdbc:h2:", result[0].getUrlprefix());
        assertEquals(h2Jar().toURI().toURL(), result[0].getClassPath()[0]);

        show(file(new File[0]));
        JComboBox<?> drivers = named("driverName", JComboBox.class);
        // Editing the file's driver and pressing Ok must replace the entry, not add a second one.
        Dialogs.answer(() -> Dialogs.press(m_view, "edit"), d -> Dialogs.press(d, "Ok"));
        assertEquals(1, drivers.getItemCount());
        Dialogs.answer(() -> Dialogs.press(m_view, "edit"), d -> Dialogs.press(d, "Delete"));
        assertEquals(0, drivers.getItemCount());
    }

    @Test
    void aDriverThatDoesNotLoadIsRefusedAndANewOneHasNothingToDelete() throws Exception {
        // The result starts as a non-null value, so the poll can tell the dialog's null answer
        // apart from no answer yet.
        Driver[] result = { new Driver() };
        Dialogs.answer(() -> result[0] = DriverView.showDailog(null, null, null), d -> {
            Dialogs.all(d.getContentPane(), JComboBox.class).get(0).setSelectedItem("org.nope.Driver");
            // A class that cannot be loaded makes Ok fail and keeps the dialog open; Cancel then
            // returns null.
            Dialogs.press(d, "Ok");
            assertTrue(d.isShowing());
            Dialogs.press(d, "Cancel");
        });
        assertTrue(await(() -> result[0] == null));
        result[0] = new Driver();
        // Delete on a driver that was never saved still closes the dialog and returns null.
        Dialogs.answer(() -> result[0] = DriverView.showDailog(null, null, null), d -> Dialogs.press(d, "Delete"));
        assertTrue(await(() -> result[0] == null));
    }

    @Test
    void jarsChosenAndThenCancelledAreNotAdded() throws Exception {
        JDialog[] view = new JDialog[1];
        Dialogs.answer(() -> DriverView.showDailog(null, null, null), d -> view[0] = d);
        AbstractButton open = Dialogs.all(view[0].getContentPane(), AbstractButton.class).stream()
                .filter(b -> "classpath.Open".equals(b.getActionCommand())).findFirst().get();
        Dialogs.answer(open::doClick, d -> {
            JFileChooser chooser = Dialogs.all(d.getContentPane(), JFileChooser.class).get(0);
            chooser.setSelectedFiles(new File[] { h2Jar() });
            // Files are selected and then the chooser is cancelled, so the jar list must stay
            // empty.
            chooser.cancelSelection();
        });
        assertEquals(0, Dialogs.all(view[0].getContentPane(), JList.class).get(0).getModel().getSize());
    }

    @Test
    void aFileThatDoesNotReadWholeIsShownAndNotWrittenOver() throws Exception {
        File f = m_dir.resolve("broken.xml").toFile();
        // The file breaks off inside an element, so reading it fails partway through.
        String broken = "<?xml version=\"1.0\"?>\n<connectionInfo>\n  <driver>\n    <name>org.h2.Driver</name>";
        Files.write(f.toPath(), broken.getBytes("UTF-8"));
        show(f);
        assertTrue(message().getText().startsWith("Cannot read"), message().getText());
        // Close still returns true, but the broken file must not be replaced by the little that
        // was read.
        onEdt(() -> assertTrue(m_view.close()));
        // A write that never happens cannot be awaited, so the test sleeps to give any late save
        // time to happen before the content is compared.
        Thread.sleep(500);
        assertEquals(broken, read(f));
    }
}
