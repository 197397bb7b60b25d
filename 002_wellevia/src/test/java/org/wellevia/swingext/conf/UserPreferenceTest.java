/*
 * Checks that UserPreference writes its file only when a property was set to a new value, and that
 * defaults are written along with it.
 */
package org.wellevia.swingext.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A preferences file that is written only when something changed.
 */
class UserPreferenceTest {

    @TempDir
    Path m_dir;

    @Test
    void storesOnlyWhenChangedAndLoadsBack() throws Exception {
        File file = m_dir.resolve("app.properties").toFile();
        UserPreference prefs = new UserPreference(file);
        // A default alone does not count as a change, so store creates no file.
        prefs.setDefault("colour", "red");
        prefs.store();
        assertEquals(false, file.exists());

        prefs.setProperty("size", "12");
        prefs.store();
        UserPreference again = new UserPreference(file);
        assertEquals("12", again.getProperty("size"));
        assertEquals("red", again.getProperty("colour"));

        // The file is rewritten from outside; setting "size" to the 12 already loaded, and storing
        // a preference unchanged since its last store, must both leave that file alone.
        Files.write(file.toPath(), "size=14\n".getBytes());
        again.setProperty("size", "12");
        again.store();
        prefs.store();
        assertEquals("size=14\n", new String(Files.readAllBytes(file.toPath())));
    }
}
