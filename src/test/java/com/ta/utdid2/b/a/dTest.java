/*
 * Checks several store behaviours. Values committed to a store read back through a new d on the
 * same directory. Clearing applies before the edit's puts. A leftover .bak file stands in for a
 * broken main file. Listeners hear each committed key. Bad directories, names or files are refused
 * or read as empty.
 */
package com.ta.utdid2.b.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class dTest {

    @TempDir
    Path tmp;

    @Test
    void committedValuesReadBackThroughNewManager() {
        // The directory does not exist yet; the commit creates it along with prefs.xml.
        String dir = tmp.resolve("missing").toString();
        b store = new d(dir).a("prefs", 0);
        assertEquals("def", store.getString("name", "def"));
        assertEquals(7L, store.getLong("count", 7L));
        assertTrue(store.a().a("name", "<a & \"b\">").a("count", 42L).a("gone", (String) null).commit());
        assertTrue(new File(dir, "prefs.xml").exists());

        b reopened = new d(dir).a("prefs", 0);
        assertEquals("<a & \"b\">", reopened.getString("name", null));
        assertEquals(42L, reopened.getLong("count", 0L));
        // The key put as null reads back as the default.
        assertEquals("def", reopened.getString("gone", "def"));
    }

    @Test
    void clearThenPutKeepsOnlyNewKey() {
        String dir = tmp.toString();
        assertTrue(new d(dir).a("prefs", 0).a().a("old", "x").commit());
        b store = new d(dir).a("prefs", 0);
        // b() clears the old key at commit, yet the new put from the same edit survives.
        assertTrue(store.a().b().a("new", 1L).commit());

        b reopened = new d(dir).a("prefs", 0);
        assertNull(reopened.getString("old", null));
        assertEquals(1L, reopened.getLong("new", 0L));
    }

    @Test
    void backupReplacesUnfinishedFile() throws Exception {
        String dir = tmp.toString();
        assertTrue(new d(dir).a("prefs", 0).a().a("name", "saved").commit());
        File file = new File(dir, "prefs.xml");
        File backup = new File(dir, "prefs.xml.bak");
        assertTrue(file.renameTo(backup));
        // Mimics an interrupted write: the last good file sits in the .bak, and the main file is
        // truncated XML.
        Files.write(file.toPath(), "<map><string name=".getBytes(StandardCharsets.UTF_8));

        b store = new d(dir).a("prefs", 0);
        // The store reads the backup's value rather than the broken file.
        assertEquals("saved", store.getString("name", null));
        assertTrue(store.a().a("name", "next").commit());
        // A successful commit removes the backup.
        assertFalse(backup.exists());
        assertEquals("next", new d(dir).a("prefs", 0).getString("name", null));
    }

    @Test
    void listenerHearsEachCommittedKey() {
        b store = new d(tmp.toString()).a("prefs", 0);
        List<String> keys = new ArrayList<>();
        b.b_2 listener = (changed, key) -> {
            // The listener is handed the store that committed.
            assertEquals(store, changed);
            keys.add(key);
        };
        store.a(listener);
        assertTrue(store.a().a("one", "1").a("two", 2L).commit());
        // Sorting keeps the check free of notification order.
        keys.sort(null);
        assertEquals(Arrays.asList("one", "two"), keys);
    }

    @Test
    void badDirectoryNameOrFileAreRefusedOrEmpty() throws Exception {
        assertThrows(RuntimeException.class, () -> new d(null));
        assertThrows(RuntimeException.class, () -> new d(""));
        d manager = new d(tmp.toString());
        // A name containing a path separator is refused.
        assertThrows(IllegalArgumentException.class, () -> manager.a("a" + File.separator + "b", 0));
        Files.write(tmp.resolve("junk.xml"), "not xml".getBytes(StandardCharsets.UTF_8));
        // An unparsable file reads as an empty store, giving the default.
        assertEquals("def", manager.a("junk", 0).getString("k", "def"));
    }
}
