/*
 * Exercises the MVStore factory and its maps through the general PersistentMap API, each test in a
 * fresh temporary folder where the factory keeps one NAME.db file per database. The tests cover
 * persistence across close and a new factory, generated names, set semantics of entry values,
 * lookup by document id, and the exceptions thrown for bad arguments or states.
 */
package net.sf.ralmeza.storage.map.mvstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.ralmeza.storage.map.DocumentIdPersistentMap;
import net.sf.ralmeza.storage.map.PersistentEntry;
import net.sf.ralmeza.storage.map.PersistentException;
import net.sf.ralmeza.storage.map.PersistentIterator;
import net.sf.ralmeza.storage.map.PersistentMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 1 to 3 through MVStorePersistentFactory, and the refusals of the base classes.
 */
public class MVStorePersistentMapTest {

    @Rule
    public TemporaryFolder myFolder = new TemporaryFolder();

    private MVStorePersistentFactory newFactory() {
        MVStorePersistentFactory factory = new MVStorePersistentFactory();
        factory.setDirectory(myFolder.getRoot().toURI());
        return factory;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    public void valuesOutliveCloseAndANewFactory() throws Exception {
        // Page size 1024 and buffer count 4 reach the MVStore builder when the map is opened.
        PersistentMap map = newFactory().newDatabase("words", 1024, 4);
        map.open();
        map.getEntry("a").addValue("x");
        map.getEntry("a").addValue("y");
        map.close();

        // A new factory over the same folder must find the file and both values written before
        // close.
        PersistentMap again = newFactory().getDatabase("words");
        again.open();
        assertEquals(set("x", "y"), set(again.getEntry("a").getValues()));
        again.close();
    }

    @Test
    public void generatedNameSkipsTakenOnes() throws Exception {
        // Takes every generated name from mvstore0 to mvstore332 except mvstore7, so the factory's
        // search for a free name must land on 7.
        for (int i = 0; i < 333; i++) {
            if (i != 7) {
                myFolder.newFile("mvstore" + i + ".db");
            }
        }
        PersistentMap map = newFactory().newDatabase();
        assertEquals("mvstore7", map.getName());
        assertTrue(new File(map.getLocation()).isFile());
        // With mvstore7 now taken as well, the test expects a PersistentException instead of a
        // name past 332.
        assertThrows(PersistentException.class, () -> newFactory().newDatabase());
    }

    @Test
    public void entryHoldsASetOfValues() throws Exception {
        PersistentMap map = newFactory().newDatabase("set");
        map.open();
        PersistentEntry entry = map.getEntry("k");
        // The start time is taken before the writes, so the modification time can be checked as no
        // earlier than them.
        long start = System.currentTimeMillis();
        entry.addValue("v");
        entry.addValue("v");
        entry.addValue("w");
        map.getEntry("other").addValue("z");
        // Adding v twice leaves one v, because an entry's values form a set.
        assertEquals(set("v", "w"), set(entry.getValues()));
        assertTrue(map.getLastModificationTime() >= start);
        // size counts keys, so k with two values and other with one make 2.
        assertEquals(2, map.size());
        assertEquals("set", map.getName());

        Set<String> keys = new HashSet<String>();
        for (PersistentIterator entries = map.iterator(); entries.hasNext();) {
            keys.add(entries.next().getKey());
        }
        assertEquals(set("k", "other"), keys);

        // Removing the entry clears its values and drops its key, leaving only other.
        entry.remove();
        assertEquals(0, entry.getValues().length);
        assertEquals(1, map.size());
        map.close();
    }

    @Test
    public void documentEntryIsFoundById() throws Exception {
        DocumentIdPersistentMap map = (DocumentIdPersistentMap) newFactory().newDatabase("docs");
        map.open();
        map.getEntry("/a/doc").addValue("word");
        // getDocumentById finds the entry written through getEntry under the same key.
        assertArrayEquals(new String[] {"word"}, map.getDocumentById("/a/doc").getValues());
        map.close();
    }

    @Test
    public void factoryRefusals() throws Exception {
        File plain = myFolder.newFile("plain");
        // The directory must be a folder; a plain file is refused at once.
        assertThrows(IllegalArgumentException.class,
                () -> new MVStorePersistentFactory().setDirectory(plain.toURI()));
        MVStorePersistentFactory factory = newFactory();
        factory.newDatabase("taken");
        assertThrows(PersistentException.class, () -> factory.newDatabase("taken"));
        assertThrows(PersistentException.class, () -> factory.getDatabase("missing"));
        // A folder named like a database file is not accepted as one.
        myFolder.newFolder("folder.db");
        assertThrows(PersistentException.class, () -> factory.getDatabase("folder"));
    }

    @Test
    public void mapRefusals() throws Exception {
        PersistentMap map = newFactory().newDatabase("unopened");
        // Entries of a map that was made but never opened refuse writes.
        assertThrows(IllegalStateException.class, () -> map.getEntry("k").addValue("v"));
        // A page size of 0 is refused when the database is made, before any open.
        assertThrows(IllegalArgumentException.class, () -> newFactory().newDatabase("zero", 0, 2));
    }
}
