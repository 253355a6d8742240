/*
 * Stores entries as byte arrays under string keys in a single map named entries, inside one
 * MVStore file. createDatabase records the file and sizes, and openDatabase builds the store and
 * map from them. The byte operations below use that map, so they need openDatabase to have run,
 * and closeDatabase ends that period.
 */
package net.sf.ralmeza.storage.map.mvstore;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import net.sf.ralmeza.storage.map.DocumentIdPersistentMap;
import net.sf.ralmeza.storage.map.PersistentEntry;
import net.sf.ralmeza.storage.map.PersistentException;
import net.sf.ralmeza.storage.map.PersistentFactory;
import net.sf.ralmeza.storage.map.PersistentMapImplBase;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

/**
 * Map kept in one H2 MVStore file: the base class's byte values in an MVMap of the store.
 */
public class MVStorePersistentMap extends PersistentMapImplBase implements DocumentIdPersistentMap {

    private File myFile;

    private int myPageSize;

    private int myBufferCount;

    private MVStore myStore;

    private MVMap<String, byte[]> myMap;

    public MVStorePersistentMap(PersistentFactory factory) {
        super(factory);
    }

    protected String getInstanceName() {
        return getFactory().getInstanceName();
    }

    /**
     * Keeps what an existing file holds; a new file is left empty until the store is opened.
     */
    protected void createDatabase(File location, int pageSize, int bufferCount) throws PersistentException {
        myFile = location;
        myPageSize = pageSize;
        myBufferCount = bufferCount;
        try {
            // createNewFile does nothing when the file already exists, so getting an existing
            // database keeps its content.
            location.createNewFile();
        } catch (IOException e) {
            throw new PersistentException(e);
        }
    }

    /**
     * The page size is the store's page split size, the buffer count its cache size.
     */
    protected void openDatabase() throws PersistentException {
        myStore = new MVStore.Builder().fileName(myFile.getPath()).pageSplitSize(myPageSize)
                .cacheSize(myBufferCount).open();
        // Every entry lives in this one map, so reopening the same file finds what an earlier
        // store wrote there before closing.
        myMap = myStore.openMap("entries");
    }

    protected void closeDatabase() throws PersistentException {
        myStore.close();
        // Dropping the store and map lets a later openDatabase build fresh ones over the same
        // file.
        myStore = null;
        myMap = null;
    }

    protected void putBytes(String key, byte[] value) throws PersistentException {
        myMap.put(key, value);
    }

    protected byte[] getBytes(String key) throws PersistentException {
        return myMap.get(key);
    }

    protected void removeBytes(String key) throws PersistentException {
        myMap.remove(key);
    }

    protected StringIterator getIterator() throws PersistentException {
        // A null start key iterates from the first key in the map's sorted order; the wrapper only
        // adapts it to StringIterator.
        final Iterator<String> keys = myMap.keyIterator(null);
        return new StringIterator() {
            public boolean hasNext() {
                return keys.hasNext();
            }

            public String next() {
                return keys.next();
            }
        };
    }

    protected long getNumberOfRecords() throws PersistentException {
        // Counts keys, not values, so an entry with several values is one record.
        return myMap.sizeAsLong();
    }

    public PersistentEntry getDocumentById(String id) {
        // The document id is used unchanged as the key, so ids with slashes such as /a/doc work
        // too.
        return getEntry(id);
    }
}
