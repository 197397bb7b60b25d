/*
 * Drives Find, Find next, Find previous and Go to through HexEditor's actions and their dialogs,
 * then checks the hex pane's selection, caret and find highlights. Each dialog test first places
 * the selection with select, answers the dialog with find or goTo on the event thread, and then
 * polls, because the search result may arrive from another thread. The last two tests call
 * FindTask and PseudoHighlighter directly on the test thread, where each run finishes before the
 * assertions.
 */
package org.wellevia.thex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.wellevia.test.Dialogs.await;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.wellevia.test.Dialogs;
import org.wellevia.thex.gui.FindPane;
import org.wellevia.thex.gui.PseudoHighlighter;
import org.wellevia.thex.tasks.FindTask;

/**
 * Find, Find next / previous and Go to as HexEditor's actions run them, on 40 bytes holding 0F10
 * at 5, 15 and 25 and the text "hi" at 30.
 */
class FindGotoTest {

    private static final Position.Bias FWD = Position.Bias.Forward;
    private static final Position.Bias BWD = Position.Bias.Backward;
    private static final byte[] PATTERN = { 0x0F, 0x10 };

    private HexEditor m_editor;
    private BinaryEditor m_hex;

    @BeforeEach
    void open() throws Exception {
        // The editor is built on the event thread and never shown; the hex pane is the first
        // BinaryEditor found under it.
        onEdt(() -> {
            m_editor = new HexEditor();
            m_editor.setBytes(content(40));
            m_hex = Dialogs.all(m_editor, BinaryEditor.class).get(0);
        });
    }

    private static byte[] content(int length) {
        byte[] b = new byte[length];
        for (int o : new int[] { 5, 15, 25 }) {
            b[o] = 0x0F;
            b[o + 1] = 0x10;
        }
        b[30] = 'h';
        b[31] = 'i';
        return b;
    }

    /**
     * setDot puts the mark and moveDot extends to dot, so select(10, 0) selects offsets 0 to 10
     * with the caret at 0.
     */
    private void select(int mark, int dot) throws Exception {
        onEdt(() -> {
            m_hex.getCaret().setDot(mark);
            m_hex.getCaret().moveDot(dot);
        });
    }

    private int[] selection() {
        return new int[] { m_hex.getSelectionStart(), m_hex.getSelectionEnd() };
    }

    private void assertSelects(int start, int end) throws Exception {
        int[] want = { start, end };
        // Polls for up to two seconds and then asserts again, so a timeout reports the selection
        // actually present.
        await(() -> Arrays.equals(want, selection()));
        assertArrayEquals(want, selection());
    }

    /** Leaves time for a search thread, then checks that the selection did not move. */
    private void assertStays(int start, int end) throws Exception {
        // The fixed wait lets a late search result move the selection before it is checked.
        Thread.sleep(300);
        assertArrayEquals(new int[] { start, end }, selection());
    }

    private void find(String text, String type, Position.Bias direction, boolean selectionOnly, String button) throws Exception {
        Dialogs.answer(() -> HexEditorFileTest.act(m_editor, "Edit.Find"), d -> {
            FindPane pane = (FindPane) d.getContentPane();
            pane.setType(type);
            pane.setDirection(direction);
            pane.setSelectionOnly(selectionOnly);
            type(pane, text);
            close(d, button);
        });
    }

    /** Types into the combo box's editor, which the combo box commits only on Enter or focus loss. */
    private static void type(Container pane, String text) {
        // The first combo box in the pane is taken as the search or offset field.
        JComboBox<?> combo = Dialogs.all(pane, JComboBox.class).get(0);
        ((JTextComponent) combo.getEditor().getEditorComponent()).setText(text);
    }

    /** Presses the button, or with null closes the dialog by its window's close box. */
    private static void close(JDialog d, String button) {
        if (button != null)
            Dialogs.press(d, button);
        else
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
    }

    private int highlights() {
        return m_hex.getFindHighlighter().getHighlights().length;
    }

    @Test
    void findSelectsTheNearestMatchInTheDirectionAndScopeAsked() throws Exception {
        select(0, 0);
        // From offset 0 forward, the nearest match is at 5.
        find("0F10", "HEX", FWD, false, "Ok");
        assertSelects(5, 7);

        select(40, 40);
        // The lower-case query still finds the last match before the caret at 40.
        find("0f10", "HEX", BWD, false, "Ok");
        assertSelects(25, 27);

        select(12, 12);
        find("hi", "ASC", FWD, false, "Ok");
        assertSelects(30, 32);

        // Only the match at 5 lies within the selection 0 to 10, so one highlight is expected.
        select(10, 0);
        find("0F10", "HEX", FWD, true, "Apply");
        assertSelects(5, 7);
        assertEquals(1, highlights());

        select(12, 12);
        find("0F10", "HEX", BWD, false, "Apply");
        assertSelects(5, 7);
        // Searching the whole document leaves three highlights, one per match, while the selection
        // goes to the nearest backward match from 12.
        assertEquals(3, highlights());

        select(0, 0);
        find("ABCD", "HEX", FWD, false, "Ok");
        // A query with no match leaves the caret, and no highlight is left from the previous
        // search.
        assertStays(0, 0);
        assertEquals(0, highlights());
    }

    @Test
    void findNextAndPreviousStepThroughTheMatchesAndStopAtTheEnds() throws Exception {
        select(0, 0);
        find("0F10", "HEX", FWD, false, "Ok");
        assertSelects(5, 7);

        // The third step repeats 25 to 27: past the last match the selection stays.
        int[][] steps = { { 15, 17 }, { 25, 27 }, { 25, 27 } };
        for (int[] s : steps) {
            onEdt(() -> HexEditorFileTest.act(m_editor, "Edit.FindNext"));
            assertSelects(s[0], s[1]);
        }
        assertStays(25, 27);
        int[][] back = { { 15, 17 }, { 5, 7 }, { 5, 7 } };
        for (int[] s : back) {
            onEdt(() -> HexEditorFileTest.act(m_editor, "Edit.FindPrev"));
            assertSelects(s[0], s[1]);
        }
        assertStays(5, 7);
    }

    private void goTo(String type, String text, String button) throws Exception {
        Dialogs.answer(() -> HexEditorFileTest.act(m_editor, "Edit.Goto"), d -> {
            Dialogs.press(d, type);
            type(d.getContentPane(), text);
            close(d, button);
        });
    }

    @Test
    void goToMovesTheCaretToADecimalHexOrCalculatedOffset() throws Exception {
        // 200 bytes make offset 100 reachable; 100 decimal, 64 hex and 10*10 all name that offset.
        onEdt(() -> m_editor.setBytes(new byte[200]));
        String[][] inputs = { { "Decimal", "100" }, { "Hex", "64" }, { "Calculation", "10*10" } };
        for (String[] in : inputs) {
            // The caret is reset to 7 each time, so reaching 100 cannot be left over from the
            // previous input.
            select(7, 7);
            goTo(in[0], in[1], "Ok");
            assertEquals(100, m_hex.getCaret().getDot(), in[1]);
        }
    }

    @Test
    void cancelOrTheCloseBoxLeavesTheCaretInFindAndGoTo() throws Exception {
        select(0, 0);
        find("0F10", "HEX", FWD, false, "Ok");
        assertSelects(5, 7);
        // Moves the caret to 20 with Ok before the Cancel and close-box cases, which are then
        // checked from offset 9.
        goTo("Decimal", "20", "Ok");
        for (String button : new String[] { null, "Cancel" }) {
            select(9, 9);
            find("0F10", "HEX", FWD, false, button);
            assertStays(9, 9);
            goTo("Decimal", "30", button);
            assertEquals(9, m_hex.getCaret().getDot());
        }
    }

    @Test
    void findTaskFindsMatchesAcrossBlocksOnlyWithinItsRange() throws Exception {
        // Three zero-filled 16-byte blocks; the pattern is written at 15, straddling the first
        // boundary, and at 30, inside the second block.
        BinaryDocument doc = new BinaryDocument(new byte[16]);
        for (int i = 0; i < 2; i++)
            ((BinaryElement) doc.getDefaultRootElement()).addElement(new BinaryElement(doc, null, new byte[16]));
        doc.replaceBytes(15, 2, PATTERN, null);
        doc.replaceBytes(30, 2, PATTERN, null);
        BinaryEditor editor = new BinaryEditor(doc);
        editor.setFindHighligter(new PseudoHighlighter(true));

        // Each row is caret, range start, range end, direction and expected match, with -1 for
        // none. From 30 backward gives 15, so a match starting at the caret is not taken backward;
        // from 16 forward gives 30, skipping the match begun at 15. The range 0 to 16 excludes the
        // match at 15 because it ends at 17.
        Object[][] runs = { { 0, 0, 48, FWD, 15 }, { 40, 0, 48, BWD, 30 }, { 30, 0, 48, BWD, 15 }, { 16, 0, 48, FWD, 30 },
                { 48, 0, 48, FWD, -1 }, { 0, 0, 16, FWD, -1 }, { 8, 0, 8, BWD, -1 } };
        for (Object[] r : runs) {
            editor.getFindHighlighter().removeAllHighlights();
            editor.getCaret().setDot((Integer) r[0]);
            new FindTask(editor, PATTERN, (Integer) r[1], (Integer) r[2], (Position.Bias) r[3], false).run();
            int found = (Integer) r[4];
            String what = Arrays.toString(r);
            // Without a match the selection start stays at the caret and no highlight is added.
            assertEquals(found == -1 ? r[0] : found, editor.getSelectionStart(), what);
            assertEquals(found == -1 ? 0 : 1, editor.getFindHighlighter().getHighlights().length, what);
        }

        editor.getCaret().setDot(20);
        // With the last argument true both matches are highlighted, and the selection still goes
        // to the next match forward from 20.
        new FindTask(editor, PATTERN, 0, 48, FWD, true).run();
        assertEquals(2, editor.getFindHighlighter().getHighlights().length);
        assertEquals(30, editor.getSelectionStart());
        // An empty range gives -1; the range 0 to 40 gives the first match.
        assertEquals(-1, FindTask.find(doc, PATTERN, 40, 40));
        assertEquals(15, FindTask.find(doc, PATTERN, 0, 40));
    }

    @Test
    void findHighlightGivesTheNearestInItsDirectionOrNull() throws Exception {
        PseudoHighlighter h = new PseudoHighlighter(true);
        for (int o : new int[] { 5, 15, 25 })
            h.addHighlight(o, o + 2, null);
        // Forward from 15 returns the highlight at 15, yet backward from 25 skips the one at 25;
        // 26 forward and 5 backward have nothing left in their direction.
        assertEquals(15, h.findHighlight(10, FWD).getStartOffset());
        assertEquals(15, h.findHighlight(15, FWD).getStartOffset());
        assertEquals(5, h.findHighlight(10, BWD).getStartOffset());
        assertEquals(15, h.findHighlight(25, BWD).getStartOffset());
        assertNull(h.findHighlight(26, FWD));
        assertNull(h.findHighlight(5, BWD));
    }
}
