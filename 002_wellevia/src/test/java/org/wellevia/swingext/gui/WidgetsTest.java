/*
 * Checks widgets that react to focus, selection or key presses, plus the status bar and scaled
 * icons. Components that need focus go into a packed, visible frame through show. await is used
 * where focus or completion lands later than the call that caused it.
 */
package org.wellevia.swingext.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.wellevia.test.Dialogs.await;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.wellevia.swingext.gui.list.ExtMutableList;
import org.wellevia.test.Dialogs;

/**
 * The widgets, shown in a frame where focus matters.
 */
class WidgetsTest {

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * A component can only take focus inside a displayed, visible window, so the frame is made
     * visible.
     */
    private static void show(JComponent content) throws Exception {
        onEdt(() -> {
            JFrame f = new JFrame();
            f.add(content);
            f.pack();
            f.setVisible(true);
        });
    }

    @Test
    void mutableListPassesAddEditAndRemoveToItsListeners() throws Exception {
        ExtMutableList list = new ExtMutableList();
        List<String> heard = new ArrayList<String>();
        // The "?" suffix shows up in heard if an event came from anything but the list itself.
        list.addActionListener(e -> heard.add(e.getActionCommand() + (e.getSource() == list ? "" : "?")));
        list.setData(new Object[] { "a", "b" });
        list.addItem("c");
        List<JButton> buttons = Dialogs.all(Dialogs.all(list, javax.swing.JToolBar.class).get(0), JButton.class);
        assertFalse(buttons.get(1).isEnabled());
        // Buttons 0, 1 and 2 send Add, Edit and Remove; Edit stays disabled until a row is
        // selected.
        buttons.get(0).doClick();
        list.replaceItem("B", 1);
        onEdt(() -> ((javax.swing.JList<?>) Dialogs.all(list, javax.swing.JList.class).get(0)).setSelectedIndex(1));
        assertTrue(buttons.get(1).isEnabled());
        assertEquals("B", list.getSelectedValue());
        buttons.get(1).doClick();
        buttons.get(2).doClick();
        // The buttons only report: neither Add nor Remove changes the data. addItem and
        // replaceItem turn "a, b" into "a, B, c", and removeItem then gives "B, c". The direct
        // calls fire no events, leaving three commands in heard.
        list.removeItem(0);
        assertEquals(List.of("ExtMutableList.Add", "ExtMutableList.Edit", "ExtMutableList.Remove"), heard);
        assertEquals(List.of("B", "c"), list.getData());
        // Clearing the data leaves no selection, so the index is -1.
        onEdt(list::clearData);
        assertEquals(-1, list.getSelectedIndex());
    }

    @Test
    void buttonGroupMovesTheFocusWithTheArrowKeys() throws Exception {
        JPanel panel = new JPanel();
        ExtButtonGroup group = new ExtButtonGroup();
        // The tooltip is set before the buttons are added, yet the third button still carries it.
        group.setToolTipText("choose");
        JRadioButton[] b = { new JRadioButton("one"), new JRadioButton("two"), new JRadioButton("three") };
        for (JRadioButton r : b) {
            panel.add(r);
            group.add(r);
        }
        show(panel);
        onEdt(() -> b[0].requestFocusInWindow());
        assertTrue(await(b[0]::hasFocus));
        // A raw KEY_PRESSED event for the right arrow moves focus from "one" to "two"; the left
        // arrow moves it back.
        onEdt(() -> b[0].dispatchEvent(new KeyEvent(b[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(await(b[1]::hasFocus));
        onEdt(() -> b[1].dispatchEvent(new KeyEvent(b[1], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(await(b[0]::hasFocus));
        assertEquals("choose", b[2].getToolTipText());
    }

    @Test
    void comboCompletesWithTheItemsOwnTextAndKeepsTheSelectionOfAnItem() throws Exception {
        JComboBox<String> combo = new JComboBox<String>(new String[] { "Apple", "Banana", "Cherry" });
        combo.setEditable(true);
        onEdt(() -> combo.setEditor(new SelectComboEditor(combo)));
        JTextField field = (JTextField) combo.getEditor().getEditorComponent();
        show(combo);
        onEdt(() -> field.requestFocusInWindow());
        assertTrue(await(field::hasFocus));
        for (String typed : new String[] { "a", "p" })
            onEdt(() -> field.replaceSelection(typed));
        onEdt(() -> assertEquals("ple", field.getSelectedText()));
        onEdt(field::selectAll);
        // The whole text is the item's own "Apple", not the typed lower case.
        onEdt(() -> assertEquals("Apple", field.getSelectedText()));
        onEdt(() -> field.setText("ba"));
        // setText completes later, so the test waits for "Banana" and then finds "nana" selected;
        // Enter then picks the item at index 1.
        assertTrue(await(() -> "Banana".equals(field.getText())), field.getText());
        onEdt(() -> assertEquals("nana", field.getSelectedText()));
        onEdt(() -> field.postActionEvent());
        assertEquals(1, combo.getSelectedIndex());
    }

    @Test
    void triStateCheckboxIsSelectedBeforeItsListenersHearTheClick() {
        TriStateCheckbox box = new TriStateCheckbox("tri");
        // Indeterminate shows as not selected. The first click selects and clears indeterminate
        // before the listeners run, so they hear true; the second click unselects.
        box.setIndeterminate(true);
        assertFalse(box.isSelected());
        List<Boolean> heard = new ArrayList<Boolean>();
        box.addActionListener(e -> heard.add(box.isSelected()));
        box.doClick();
        assertTrue(box.isSelected());
        assertFalse(box.isIndeterminate());
        box.doClick();
        assertEquals(List.of(true, false), heard);
    }

    static class Row extends JPanel implements SelectablePanel {
        boolean selected;

        Row() {
            add(new JTextField(5));
        }

        public void setSelected(boolean sel) {
            selected = sel;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    @Test
    void scrollablePanelMarksTheRowHoldingTheFocus() throws Exception {
        ScrollablePanel panel = new ScrollablePanel(ScrollablePanel.VERTICAL);
        Row[] rows = { new Row(), new Row() };
        for (Row r : rows)
            panel.add(r);
        JTextField direct = new JTextField(5);
        panel.add(direct);
        show(panel);
        JTextField second = Dialogs.all(rows[1], JTextField.class).get(0);
        onEdt(() -> second.requestFocusInWindow());
        // Focus in a text field inside the second row marks that row and gives index 1.
        assertTrue(await(() -> rows[1].selected));
        assertEquals(1, panel.getSelectedIndex());
        // Setting the index moves the mark to row 0; a vertical panel stretches to the viewport
        // width.
        onEdt(() -> panel.setSelectedIndex(0));
        assertTrue(rows[0].selected);
        assertFalse(rows[1].selected);
        assertTrue(panel.getScrollableTracksViewportWidth());
        onEdt(() -> direct.requestFocusInWindow());
        // A plain component that is not a SelectablePanel still counts: focusing it gives index 2,
        // and removing row 0 shifts that to 1.
        assertTrue(await(() -> panel.getSelectedIndex() == 2));
        onEdt(() -> panel.remove(0));
        assertEquals(1, panel.getSelectedIndex());
    }

    @Test
    void statusBarAndIcons() {
        StatusBar bar = new StatusBar();
        bar.setInputStatus(StatusBar.REPLACE);
        // The later INSERT replaces REPLACE, so the label reads "INS".
        bar.setInputStatus(StatusBar.INSERT);
        bar.setDocumentStatus(StatusBar.CHANGED);
        bar.setStatusText("ready");
        List<String> texts = new ArrayList<String>();
        for (javax.swing.JLabel l : Dialogs.all(bar, javax.swing.JLabel.class))
            texts.add(l.getText());
        assertTrue(texts.containsAll(List.of("CHANGED", "INS", "ready")), texts.toString());

        ImageIcon small = IconFactory.createIcon("/org/wellevia/swingext/resource/Plus16.gif");
        // The 16-pixel gif is scaled to 32 when asked, and each path and size gives back the same
        // icon instance. The one-argument call returns the same instance as ICON_16.
        ImageIcon large = IconFactory.createIcon("/org/wellevia/swingext/resource/Plus16.gif", IconFactory.ICON_32);
        assertEquals(16, small.getIconWidth());
        assertEquals(32, large.getIconWidth());
        assertSame(large, IconFactory.createIcon("/org/wellevia/swingext/resource/Plus16.gif", IconFactory.ICON_32));
        assertSame(small, IconFactory.createIcon("/org/wellevia/swingext/resource/Plus16.gif", IconFactory.ICON_16));
    }
}
