/*
 * Drives PreferencePane as a user would and checks what reaches the Properties object it edits.
 * Each editor is a component named after its property key, so named finds it by key and type. The
 * tests set text, click or select on that editor, then press a dialog button. props and pane build
 * a shared fixture covering each editor kind, options for one key, a list type and one ignored
 * key. The tests expect edits to reach the Properties only through Ok or Apply, never through
 * Cancel.
 */
package org.wellevia.swingext.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.wellevia.collection.EntryImpl;
import org.wellevia.test.Dialogs;

/**
 * PreferencePane editing a Properties object with each kind of editor, with and without tabs.
 */
class PreferencePaneTest {

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // Disposes every window, hidden ones included, so a dialog left open by a failed test
            // does not linger into the next test.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * The fixture values choose the editor: the tests find a JCheckBox for "true", JButtons for
     * the colour and the font, and a JTextField for "dir". "x; y" gives two list items once
     * "recent" is typed as LIST.
     */
    private static Properties props() {
        Properties p = new Properties();
        p.setProperty("show.toolbar", "true");
        p.setProperty("mode", "b");
        p.setProperty("view.color", "#ff0000");
        p.setProperty("view.font", "Serif-BOLD-12");
        p.setProperty("dir", "/tmp");
        p.setProperty("recent", "x; y");
        p.setProperty("name", "abc");
        p.setProperty("db.pwd", "secret");
        return p;
    }

    private static PreferencePane pane(Properties p) {
        PreferencePane pane = new PreferencePane(p);
        // The combo items are EntryImpl pairs: the key, such as "b", is what gets stored, while
        // "Beta" is the shown text.
        pane.setOptionsFor("mode", new String[][] { { "a", "Alpha" }, { "b", "Beta" } });
        pane.setPropertyType("recent", PreferencePane.LIST);
        pane.setIgnorePattern("pwd");
        pane.registerResourceBundle(ResourceBundle.getBundle("org.wellevia.swingext.resource.dialog"));
        return pane;
    }

    /**
     * Returns the first component of that type whose name equals the key, or null; null is how the
     * tests show that a key got no editor.
     */
    private static <T extends Component> T named(Container root, String name, Class<T> type) {
        for (T c : Dialogs.all(root, type))
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    @Test
    void showDialogStoresEditsOnOkAndDropsThemOnCancel() throws Exception {
        Properties p = new Properties();
        p.setProperty("show.toolbar", "true");
        p.setProperty("view.font", "Serif-BOLD-12");
        p.setProperty("name", "abc");
        Dialogs.answer(() -> PreferencePane.showDialog(null, p), d -> {
            assertTrue(named(d, "view.font", JButton.class).getText().equals("Serif-BOLD-12"));
            named(d, "name", JTextField.class).setText("xyz");
            // The checkbox starts checked from "true", so one click makes the stored value
            // "false".
            named(d, "show.toolbar", JCheckBox.class).doClick();
            Dialogs.press(d, "Ok");
        });
        assertEquals("xyz", p.getProperty("name"));
        assertEquals("false", p.getProperty("show.toolbar"));

        // The second dialog starts from the "xyz" stored by the first Ok; Cancel must leave it
        // there.
        Dialogs.answer(() -> PreferencePane.showDialog(null, p), d -> {
            named(d, "name", JTextField.class).setText("lost");
            Dialogs.press(d, "Cancel");
        });
        assertEquals("xyz", p.getProperty("name"));
    }

    @Test
    void optionsListsColoursAndIgnoredKeysWithApplyAndUndo() throws Exception {
        Properties p = props();
        PreferencePane pane = pane(p);
        // A one-element array lets the lambda hand the dialog out, since a lambda may only capture
        // effectively final locals; the dialog stays open for the steps below.
        JDialog[] dialog = new JDialog[1];
        Dialogs.answer(() -> org.wellevia.swingext.dialog.DialogHelper.showDialog(null, pane, "Preferences"), d -> dialog[0] = d);
        JDialog d = dialog[0];
        assertEquals(null, named(d, "db.pwd", Component.class));
        assertEquals("/tmp", named(d, "dir", JTextField.class).getText());
        JComboBox<?> mode = named(d, "mode", JComboBox.class);
        assertEquals("b", ((EntryImpl) mode.getSelectedItem()).getKey());
        assertEquals(2, named(d, "recent", JList.class).getModel().getSize());

        // Pressing OK in the colour chooser keeps the starting red; the check goes through
        // Color.decode, so the stored spelling need not match "#ff0000".
        Dialogs.answer(() -> named(d, "view.color", JButton.class).doClick(), chooser -> Dialogs.press(chooser, "OK"));
        onEdt(() -> {
            mode.setSelectedIndex(0);
            named(d, "name", JTextField.class).setText("xyz");
            Dialogs.press(d, "Apply");
        });
        assertEquals("a", p.getProperty("mode"));
        assertEquals(Color.red, Color.decode(p.getProperty("view.color")));
        assertEquals("xyz", p.getProperty("name"));

        onEdt(() -> {
            named(d, "name", JTextField.class).setText("not applied");
            // Undo drops the unapplied text and brings back "xyz" from the last Apply, leaving
            // nothing marked as changed.
            pane.performUndo();
        });
        assertFalse(pane.isChanged());
        onEdt(() -> {
            JTextField name = named(d, "name", JTextField.class);
            assertEquals("xyz", name.getText());
            assertTrue(name.isShowing());
            Dialogs.press(d, "Cancel");
        });
    }

    @Test
    void autoTabsPutKeysWithoutAPrefixInTheGeneralTab() throws Exception {
        PreferencePane pane = pane(props());
        // With auto tabs, keys without a dotted prefix, such as "mode", go to the first tab,
        // titled "General", while "view.color" does not; the frame is packed but never shown.
        pane.setAutoTab(true);
        onEdt(() -> {
            JFrame f = new JFrame();
            f.add(pane);
            f.pack();
        });
        JTabbedPane tabs = Dialogs.all(pane, JTabbedPane.class).get(0);
        assertEquals("General", tabs.getTitleAt(0));
        Container general = (Container) tabs.getComponentAt(0);
        for (String key : new String[] { "mode", "name", "dir", "recent" })
            assertTrue(named(general, key, Component.class) != null, key);
        assertEquals(null, named(general, "view.color", Component.class));
    }

    @Test
    void keysGivenOnlyByTypeOrOptionsAreStoredFromEmptyProperties() throws Exception {
        Properties p = new Properties();
        PreferencePane pane = new PreferencePane(p);
        pane.setOptionsFor("mode", new String[] { "a", "b" });
        pane.setPropertyType("home", PreferencePane.FILE);
        JDialog[] shown = new JDialog[1];
        Dialogs.answer(() -> org.wellevia.swingext.dialog.DialogHelper.showDialog(null, pane, "Preferences"), d -> shown[0] = d);
        JDialog d = shown[0];
        // The home button opens a file chooser; choosing the temp folder and then pressing Cancel
        // must leave the field empty and the pane unchanged.
        Dialogs.answer(() -> named(d, "home", JButton.class).doClick(), chooser -> {
            Dialogs.all(chooser.getContentPane(), JFileChooser.class).get(0).setSelectedFile(new File(System.getProperty("java.io.tmpdir")));
            Dialogs.press(chooser, "Cancel");
        });
        onEdt(() -> {
            assertEquals("", named(d, "home", JTextField.class).getText());
            assertFalse(pane.isChanged());
            named(d, "home", JTextField.class).setText("/home/me");
            // Options given as plain strings store the string itself, so index 1 stores "b".
            named(d, "mode", JComboBox.class).setSelectedIndex(1);
            assertTrue(pane.isChanged());
            Dialogs.press(d, "Ok");
        });
        assertEquals("/home/me", p.getProperty("home"));
        assertEquals("b", p.getProperty("mode"));
    }
}
