package org.wellevia.thex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.wellevia.test.Dialogs.await;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.wellevia.test.Dialogs;

/**
 * HexEditor shown in a frame: typing with its status bar, undo and redo, the clipboard through
 * the popup in both panes, scrolling and layout.
 */
class HexEditorViewTest {

    private JFrame m_frame;
    private HexEditor m_editor;
    private BinaryEditor m_hex;
    private AsciiEditor m_ascii;

    private HexEditor show(byte[] content) throws Exception {
        onEdt(() -> {
            m_editor = new HexEditor();
            m_editor.setBytes(content);
            m_hex = Dialogs.all(m_editor, BinaryEditor.class).get(0);
            m_ascii = Dialogs.all(m_editor, AsciiEditor.class).get(0);
            m_frame = new JFrame();
            m_frame.add(m_editor);
            m_frame.setSize(700, 300);
            m_frame.setVisible(true);
        });
        Thread.sleep(300);
        onEdt(() -> { });
        return m_editor;
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    private String status(String name) {
        for (JLabel l : Dialogs.all(m_editor, JLabel.class))
            if (name.equals(l.getName()))
                return l.getText();
        throw new AssertionError(name);
    }

    private void select(JTextComponent t, int mark, int dot) throws Exception {
        onEdt(() -> {
            t.getCaret().setDot(mark);
            t.getCaret().moveDot(dot);
        });
    }

    private byte[] bytes() throws Exception {
        return m_editor.getDocument().getBytes(0, m_editor.getDocument().getLength());
    }

    /** Right-clicks t at offset and picks the popup entry labelled item. */
    private void popup(JTextComponent t, int offset, String item) throws Exception {
        onEdt(() -> {
            try {
                java.awt.Rectangle r = t.modelToView(offset);
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        onEdt(() -> {
            for (Window w : Window.getWindows())
                for (JMenuItem m : Dialogs.all(w, JMenuItem.class))
                    if (item.equals(m.getText()) && m.isShowing()) {
                        m.doClick();
                        return;
                    }
            throw new AssertionError("no popup entry " + item);
        });
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void typingShowsOffsetValueSizeChangedAndInsertMode() throws Exception {
        show(new byte[] { 1, (byte) 0xFF, 3, 4 });
        select(m_hex, 0, 2);
        assertEquals("Dec: 511   Hex: 1ff   Bin: 111111111", status("statusText"));
        assertEquals("0", status("fileStatus"));
        assertEquals("INS", status("inputStatus"));
        assertEquals("", status("documentStatus"));

        onEdt(() -> {
            m_hex.getCaret().setDot(1);
            m_hex.replaceSelection("4");
            m_hex.replaceSelection("1");
        });
        assertArrayEquals(new byte[] { 1, 0x41, (byte) 0xFF, 3, 4 }, bytes());
        assertEquals("CHANGED", status("documentStatus"));
        assertEquals("Size: 5", status("infoRight"));

        onEdt(() -> m_hex.dispatchEvent(new KeyEvent(m_hex, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED)));
        assertEquals("REV", status("inputStatus"));
        onEdt(() -> {
            m_ascii.getCaret().setDot(3);
            m_ascii.replaceSelection("\u00e4");
        });
        assertArrayEquals(new byte[] { 1, 0x41, (byte) 0xFF, (byte) 0xE4, 4 }, bytes());
    }

    @Test
    void undoAndRedoKeepTheirHistoryAcrossDeletingEverything() throws Exception {
        byte[] content = { 10, 20, 30, 40 };
        show(content);
        onEdt(() -> {
            m_hex.getCaret().setDot(4);
            m_hex.replaceSelection("05");
            HexEditorFileTest.act(m_editor, "Edit.SelectAll");
            m_hex.getActionMap().get(DefaultEditorKit.deleteNextCharAction).actionPerformed(new ActionEvent(m_hex, 0, null));
        });
        assertEquals(0, m_editor.getDocument().getLength());
        onEdt(() -> HexEditorFileTest.act(m_editor, "Edit.Undo"));
        assertArrayEquals(new byte[] { 10, 20, 30, 40, 5 }, bytes());
        onEdt(() -> HexEditorFileTest.act(m_editor, "Edit.Redo"));
        assertEquals(0, m_editor.getDocument().getLength());
        onEdt(() -> {
            HexEditorFileTest.act(m_editor, "Edit.Undo");
            HexEditorFileTest.act(m_editor, "Edit.Undo");
        });
        assertArrayEquals(content, bytes());
        assertFalse(m_editor.isChanged());
    }

    @Test
    void thePopupCopiesAndPastesTheRightBytesInEachPaneOfItsOwnEditor() throws Exception {
        show(new byte[] { 1, 2, 3, 4, 5 });
        HexEditor first = m_editor;
        show(new byte[] { 0x0F, 0x10, 'h', 'i', 0 });

        select(m_hex, 0, 2);
        popup(m_hex, 1, "Copy");
        assertEquals("0F10", clipboard());
        popup(m_hex, 5, "Paste");
        assertArrayEquals(new byte[] { 0x0F, 0x10, 'h', 'i', 0, 0x0F, 0x10 }, bytes());

        select(m_ascii, 2, 4);
        popup(m_ascii, 3, "Copy");
        assertEquals("hi", clipboard());
        popup(m_ascii, 0, "Paste");
        assertArrayEquals(new byte[] { 'h', 'i', 0x0F, 0x10, 'h', 'i', 0, 0x0F, 0x10 }, bytes());
        assertEquals("hi\u000F\u0010hi\u0000\u000F\u0010", m_ascii.getText());

        select(m_ascii, 0, 2);
        popup(m_ascii, 1, "Cut");
        assertEquals("hi", clipboard());
        assertEquals(7, m_editor.getDocument().getLength());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, first.getDocument().getBytes(0, 5));
    }

    @Test
    void panesScrollTogetherAndFollowTheLayout() throws Exception {
        show(new byte[0]);
        onEdt(() -> m_editor.setBytes(new byte[2000]));
        List<JScrollPane> panes = Dialogs.all(m_editor, JScrollPane.class);
        JScrollBar hex = panes.get(0).getVerticalScrollBar();
        JScrollBar ascii = panes.get(1).getVerticalScrollBar();
        assertTrue(await(() -> hex.getMaximum() > hex.getVisibleAmount() && ascii.getMaximum() > ascii.getVisibleAmount()),
                "the scroll bars have a range");

        onEdt(() -> hex.setValue(200));
        assertEquals(200, ascii.getValue());
        onEdt(() -> ascii.setValue(120));
        assertEquals(120, hex.getValue());

        Object columns = m_hex.getClientProperty("lastColumn");
        onEdt(() -> m_frame.setSize(1000, 300));
        assertTrue(await(() -> !columns.equals(m_hex.getClientProperty("lastColumn"))));
        assertTrue(await(() -> m_hex.getClientProperty("lastColumn").equals(m_ascii.getClientProperty("lastColumn"))));

        JSplitPane split = Dialogs.all(m_editor, JSplitPane.class).get(0);
        onEdt(() -> m_editor.setAsciiVisible(false));
        assertFalse(split.getRightComponent().isVisible());
        onEdt(() -> m_frame.setSize(800, 300));
        onEdt(() -> m_editor.setAsciiVisible(true));
        onEdt(() -> { });
        assertTrue(m_ascii.isShowing());
        assertTrue(split.getDividerLocation() < split.getWidth() * 3 / 4);
    }
}
