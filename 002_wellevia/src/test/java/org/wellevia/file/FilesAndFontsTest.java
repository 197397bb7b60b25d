/*
 * Checks that PostFixFilter matches file names by extension and passes folders, and that
 * FontHelper.encode writes a font as family, style and size.
 */
package org.wellevia.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellevia.swingext.util.FontHelper;

/**
 * The file filter by extension and fonts written as text.
 */
class FilesAndFontsTest {

    @TempDir
    Path m_dir;

    @Test
    void postFixFilterAcceptsTheExtensionInAnyCaseAndFolders() throws Exception {
        // The "*.txt" pattern keeps only ".TXT", and names are matched against it in any case:
        // "Notes.Txt" passes, while "notes.txt.gz" and a bare "txt" fail.
        PostFixFilter filter = new PostFixFilter("*.txt", null);
        assertEquals(".TXT", filter.getExtention());
        assertTrue(filter.accept(new File("Notes.Txt")));
        assertFalse(filter.accept(new File("notes.txt.gz")));
        assertFalse(filter.accept(new File("txt")));
        assertTrue(filter.accept(m_dir.toFile()));
        m_dir.resolve("a.txt").toFile().createNewFile();
        m_dir.resolve("b.csv").toFile().createNewFile();
        // Of a.txt and b.csv only a.txt passes, giving one.
        assertEquals(1, m_dir.toFile().listFiles((java.io.FileFilter) filter).length);
    }

    @Test
    void fontHelperEncodesFamilyStyleAndSize() {
        assertEquals("Serif-BOLD-12", FontHelper.encode(new Font("Serif", Font.BOLD, 12)));
        // Bold plus italic is written as BOLDITALIC.
        assertEquals("Serif-BOLDITALIC-9", FontHelper.encode(new Font("Serif", Font.BOLD | Font.ITALIC, 9)));
        assertEquals("Dialog-PLAIN-10", FontHelper.encode(new Font("Dialog", Font.PLAIN, 10)));
    }
}
