/*
 * Builds documents of 16-byte blocks in which offset i holds (byte) i, removes and inserts within
 * and across block boundaries, and checks the bytes both after each edit and after undo; the
 * UndoManager is attached to every built document, and JUnit gives each test a new instance, so
 * each test starts with a fresh manager.
 */
package org.wellevia.thex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * Removing and inserting over a document held in several 16-byte blocks, as a file opened in
 * blocks is held.
 */
class BinaryDocumentTest {

    private UndoManager m_undo = new UndoManager();

    /**
     * Block i covers offsets 16*i to 16*i+15; the undo listener is added last so that building the
     * blocks records no edit.
     */
    private BinaryDocument doc(int blocks) {
        BinaryDocument doc = new BinaryDocument(bytes(0, 16));
        for (int i = 1; i < blocks; i++)
            ((BinaryElement) doc.getDefaultRootElement()).addElement(new BinaryElement(doc, null, bytes(16 * i, 16)));
        doc.addUndoableEditListener(m_undo);
        return doc;
    }

    static byte[] bytes(int from, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) (from + i);
        return b;
    }

    /** The bytes 0..total-1 without the range [from, to). */
    private static byte[] without(int total, int from, int to) {
        // Example: without(48, 16, 18) yields 46 bytes, 0..15 then 18..47.
        byte[] b = new byte[total - (to - from)];
        for (int i = 0, j = 0; i < total; i++)
            if (i < from || i >= to)
                b[j++] = (byte) i;
        return b;
    }

    private static byte[] all(BinaryDocument doc) throws Exception {
        return doc.getBytes(0, doc.getLength());
    }

    @Test
    void removeTakesExactlyTheBytesAskedForInOneOrSeveralBlocks() throws Exception {
        // Ranges start on a boundary, straddle one, reach into the third block, empty the first
        // block and run from inside it to the end; each iteration undoes only its own edit.
        int[][] ranges = { { 16, 2 }, { 15, 2 }, { 20, 20 }, { 0, 16 }, { 8, 40 } };
        for (int[] r : ranges) {
            BinaryDocument doc = doc(3);
            doc.remove(r[0], r[1]);
            assertArrayEquals(without(48, r[0], r[0] + r[1]), all(doc), "remove " + r[0] + "," + r[1]);
            m_undo.undo();
            assertArrayEquals(bytes(0, 48), all(doc), "undo of remove " + r[0] + "," + r[1]);
        }
    }

    @Test
    void removePastTheEndRecordsNoEdit() throws Exception {
        BinaryDocument doc = doc(2);
        // Offset 32 is the end of this 32-byte document, so nothing is removed.
        doc.remove(32, 1);
        assertFalse(m_undo.canUndo());
        assertEquals(32, doc.getLength());
    }

    @Test
    void editsAfterTheFirstBlockIsEmptiedReachTheOtherBlocksAndCanBeUndone() throws Exception {
        BinaryDocument doc = doc(2);
        doc.remove(0, 16);
        // With the first block emptied, offset 5 holds 21; removing it moves 22 there.
        doc.remove(5, 1);
        assertEquals(15, doc.getLength());
        assertEquals(22, all(doc)[5]);
        doc.insertBytes(0, new byte[] { 99 }, null);
        assertEquals(99, all(doc)[0]);
        // Undone newest first: the insert, the one-byte remove, then the block-wide remove.
        m_undo.undo();
        m_undo.undo();
        m_undo.undo();
        assertArrayEquals(bytes(0, 32), all(doc));
    }
}
