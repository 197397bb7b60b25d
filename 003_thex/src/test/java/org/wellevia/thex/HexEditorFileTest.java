/*
 * Writes a byte array to a temporary file, opens it through HexEditor's IO kit, edits the document
 * across its blocks and checks its length, bytes, undo, redo, the saved file and the changed flag.
 * Byte values come from BinaryDocumentTest.bytes, so offset i holds (byte) i.
 */
package org.wellevia.thex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file of several blocks opened, edited and saved through HexEditor and its IO kit.
 */
class HexEditorFileTest {

    @TempDir
    Path m_dir;

    /**
     * Runs the named action from the editor's action map on the calling thread; callers that need
     * the event thread wrap it in onEdt or Dialogs.answer.
     */
    static void act(HexEditor editor, String command) {
        editor.getActionMap().get(command).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command));
    }

    private HexEditor open(byte[] content) throws Exception {
        File file = m_dir.resolve("data.bin").toFile();
        Files.write(file.toPath(), content);
        HexEditor editor = new HexEditor();
        editor.getIoKit().open(file, editor.getDocument());
        return editor;
    }

    @Test
    void opensBlockByBlockAndSavesTheDocumentBytes() throws Exception {
        byte[] content = BinaryDocumentTest.bytes(0, 200000);
        HexEditor editor = open(content);
        BinaryDocument doc = editor.getDocument();

        assertEquals("data.bin", editor.toString());
        assertEquals(200000, doc.getLength());
        // With 64 KiB blocks, 200000 bytes give a first block and three more at 65536, 131072 and
        // 196608, four elements in all.
        assertEquals(4, doc.getDefaultRootElement().getElementCount());
        // Offset 150000 lies in the third block, well past the first block that open reads at
        // once.
        assertArrayEquals(new byte[] { (byte) 150000, (byte) 150001 }, doc.getBytes(150000, 2));

        // Two hex digits insert one byte, 0xA0.
        doc.insertString(70000, "A0", null);
        assertTrue(editor.isChanged());
        editor.getIoKit().save(doc);

        byte[] saved = Files.readAllBytes(m_dir.resolve("data.bin"));
        // The inserted byte shifts the rest, so the last original byte, 199999, ends at 200000.
        assertEquals(200001, saved.length);
        assertEquals((byte) 0xA0, saved[70000]);
        assertEquals((byte) 69999, saved[69999]);
        assertEquals((byte) 199999, saved[200000]);
        // save calls documentUpdated, after which the document no longer counts as changed.
        assertFalse(editor.isChanged());
    }

    @Test
    void editsAcrossABlockBoundaryUndoAndRedo() throws Exception {
        byte[] content = BinaryDocumentTest.bytes(0, 140000);
        HexEditor editor = open(content);
        BinaryDocument doc = editor.getDocument();
        int boundary = 65536;

        // Removes 65526 to 65545, across the first block boundary; the byte that moves to 65526
        // was at 65546, boundary + 10.
        doc.remove(boundary - 10, 20);
        assertEquals(139980, doc.getLength());
        assertEquals((byte) (boundary + 10), doc.getBytes(boundary - 10, 1)[0]);
        doc.insertString(boundary - 10, "FF", null);
        assertEquals((byte) 0xFF, doc.getBytes(boundary - 10, 1)[0]);

        act(editor, "Edit.Undo");
        // Two undos take back the insert and then the remove.
        act(editor, "Edit.Undo");
        assertArrayEquals(content, doc.getBytes(0, doc.getLength()));
        // Redo applies the remove again, not the insert.
        act(editor, "Edit.Redo");
        assertEquals(139980, doc.getLength());
        assertEquals((byte) (boundary + 10), doc.getBytes(boundary - 10, 1)[0]);
    }
}
