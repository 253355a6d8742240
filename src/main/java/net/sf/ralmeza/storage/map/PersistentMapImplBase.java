/*
 * Implements a persistent map from String keys to sets of Strings over a subclass's raw byte
 * store: each key's values are kept as a Java-serialized HashSet that is read, changed and written
 * back whole. Entries and iterators are thin views that call back into the map, so every value
 * access passes through getCollection or putCollection and their state check. create must give the
 * map a location before open, close or getLastModificationTime, and the map must be open for
 * reads, writes, removal and size. The modification time starts from the file's timestamp, or the
 * current time for directories, and advances on each write or removal.
 */
package net.sf.ralmeza.storage.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * base class to quickly impl persistent maps.
 *  
 * 
 */
public abstract class PersistentMapImplBase implements PersistentMap {

    // methods to implement
    protected abstract String getInstanceName();

    /**
     * Called by create only after the path and settings pass validation.
     */
    protected abstract void createDatabase(File location, int pageSize, int bufferCount) throws PersistentException;

    protected abstract void openDatabase() throws PersistentException;

    protected abstract void closeDatabase() throws PersistentException;

    protected abstract void putBytes(String key, byte[] value) throws PersistentException;

    /**
     * A null or empty result is treated by callers as an absent key.
     */
    protected abstract byte[] getBytes(String key) throws PersistentException;

    protected abstract void removeBytes(String key) throws PersistentException;

    /**
     * Supplies the keys that iterator() wraps as entries.
     */
    protected abstract StringIterator getIterator() throws PersistentException;
    
    protected abstract long getNumberOfRecords() throws PersistentException;
    
    /**
     * Key iterator provided by subclasses; unlike java.util.Iterator its calls may throw
     * PersistentException.
     */
    public interface StringIterator {
        public boolean hasNext() throws PersistentException;
        
        public String next() throws PersistentException;
    }
    //      end methods to implement

    private final PersistentFactory myFactory;

    /**
     * Non-null once create has run; it is the only sign of being created and the source of
     * location and name.
     */
    private File myLocationFile;
    /**
     * Set by open, cleared by close; checkState requires it for data access.
     */
    private boolean isOpened = false;
    /**
     * Milliseconds since the epoch.
     */
    private long myLastModified;

    protected PersistentMapImplBase(PersistentFactory factory) {
        this.myFactory = factory;
    }

    public PersistentFactory getFactory() {
        return myFactory;
    }

    public String toString() {
        return getInstanceName() + " database, location " + getLocation();
    }

    /**
     * Builds a view only; nothing is read until a value method runs, so an entry can be had for
     * any key, even an absent one.
     */
    public PersistentEntry getEntry(String key) {
        return new PersistentEntryImpl(key);
    }

    public PersistentIterator iterator() throws PersistentException {
        return new PersistentIteratorImpl(getIterator());
    }

    public void create(String path) throws PersistentException {
        create(path, DEFAULT_PAGE_SIZE, DEFAULT_BUFFERS_COUNT);
    }

    public void create(String path, int pageSize, int bufferCount) throws PersistentException {
        if (path == null) {
            throw new NullPointerException("Location of the db is null!");
        }

        myLocationFile = new File(path);

        // Both settings must be positive, e.g. pageSize 0 throws IllegalArgumentException before
        // createDatabase is reached.
        if (pageSize <= 0 || bufferCount <= 0) {
            throw new IllegalArgumentException("I got wrong settings (<=0): pageSize=" + pageSize
                    + ", buffersCount=" + bufferCount);
        }

        createDatabase(myLocationFile, pageSize, bufferCount);

        // Directories get the current time; files take their own timestamp, which
        // File.lastModified gives as 0 for a missing file.
        if (myLocationFile.isDirectory()) {
            myLastModified = System.currentTimeMillis();

        } else {
            myLastModified = myLocationFile.lastModified();
        }
    }

    public void open() throws PersistentException {
        if (!isCreated()) {
            throw new IllegalStateException("Trying to open not existing " + toString());
        }
        // The flag is set only after the subclass call returns, so a failing openDatabase leaves
        // the map closed.
        openDatabase();
        isOpened = true;
    }

    public void close() throws PersistentException {
        if (!isCreated()) {
            throw new IllegalStateException("Trying to close not existing " + toString());
        }
        closeDatabase();
        isOpened = false;
    }

    public String getLocation() {
        // A placeholder text instead of null keeps toString and error messages usable before
        // create.
        String result = "location is null";
        if (myLocationFile != null) {
            result = myLocationFile.getAbsolutePath();
        }
        return result;
    }

    public long getLastModificationTime() {
        if (!isCreated()) {
            throw new RuntimeException("I'm not created!!!");
        }
        return myLastModified;
    }

    /**
     * A null key is rejected before the state check; a missing or empty stored value gives null,
     * not an empty collection.
     */
    private Collection getCollection(String key) throws PersistentException {
        if (key == null) {
            throw new IllegalArgumentException("Key is expected to be not null");
        }
        checkState();
        Collection result = null;
        byte[] bytes = getBytes(key);
        if (bytes != null && bytes.length != 0) {
            result = getDeserializedCollection(bytes);
        }
        return result;
    }

    /**
     * Replaces the stored bytes with the whole serialized collection; the timestamp moves only
     * when bytes are actually written.
     */
    private void putCollection(String key, Collection value) throws PersistentException {
        checkState();
        if (key != null && value != null) {
            byte[] bytes = getSerializedCollection(value);
            if (bytes != null && bytes.length != 0) {
                putBytes(key, bytes);
                modified();
            }
        } else {
            throw new IllegalArgumentException("key and value are expected to be not null");
        }
    }

    /**
     * The value is read first so that removal and the timestamp update happen only for keys
     * holding a non-empty value.
     */
    private void removeCollection(String key) throws PersistentException {
        if (key == null) {
            throw new IllegalArgumentException("Key is expected to be not null");
        }
        checkState();
        Collection collection = getCollection(key);
        if (collection != null) {
            removeBytes(key);
            modified();
        }
    }

    public long size() throws PersistentException {
        checkState();
        return getNumberOfRecords();
    }

    /**
     * Strips the extension from a file name, e.g. "words.db" gives "words"; directory names are
     * returned whole.
     */
    public String getName() {
        String result = myLocationFile.getName();
        if (!myLocationFile.isDirectory()) {
            result = result.substring(0, result.lastIndexOf("."));
        }
        return result;
    }

    /**
     * Holds only the key; each call goes back to the enclosing map, so values are read from
     * storage at call time.
     */
    private final class PersistentEntryImpl implements PersistentEntry {
        private final String myKey;

        protected PersistentEntryImpl(String key) {
            this.myKey = key;
        }

        public PersistentMap getDatabase() {
            return PersistentMapImplBase.this;
        }

        /**
         * Read-modify-write of the whole set, e.g. adding "b" to a key holding {"a"} stores
         * {"a","b"}; adding a value already present still rewrites the set.
         */
        public void addValue(String value) throws PersistentException {
            Collection result = getCollection(getKey());
            if (result == null) {
                result = new HashSet();
            }
            result.add(value);
            putCollection(getKey(), result);
        }

        public String getKey() {
            return myKey;
        }

        /**
         * An absent key yields an empty array; element order follows the HashSet and is not
         * defined.
         */
        public String[] getValues() throws PersistentException {
            Collection result = getCollection(getKey());
            return (result == null) ? new String[0] : (String[]) result
                    .toArray(new String[] {});
        }

        public void remove() throws PersistentException {
            removeCollection(getKey());
        }

        /**
         * Renders as key then value list, e.g. k[a, b]; on a storage failure the trace is printed
         * and only the key is returned.
         */
        public String toString() {
            String result = getKey();
            try {
                result += Arrays.asList(getValues());
            } catch (PersistentException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * Adapts the subclass's key iterator into entry views.
     */
    private final class PersistentIteratorImpl implements PersistentIterator {
        private StringIterator myIterator;

        public PersistentIteratorImpl(StringIterator iterator) {
            this.myIterator = iterator;
        }

        public boolean hasNext() throws PersistentException {
            return myIterator.hasNext();
        }

        public PersistentEntry next() throws PersistentException {
            PersistentEntry result = null;
            String nextKey = myIterator.next();
            // Null or empty keys give a null entry rather than being skipped, so callers of next
            // must handle null.
            if (nextKey != null && !"".equals(nextKey)) {
                result = getEntry(nextKey);
            }
            return result;
        }
    }

    /**
     * Standard Java serialization of the collection; IO failures are wrapped in
     * PersistentException.
     */
    private byte[] getSerializedCollection(Collection value) throws PersistentException {
        byte[] result = new byte[] {};
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(value);
            result = bos.toByteArray();
            out.close();
            bos.close();
        } catch (IOException e) {
            throw new PersistentException(e);
        }
        return result;
    }

    /**
     * The stored object must be a Collection, otherwise the cast throws ClassCastException.
     */
    private Collection getDeserializedCollection(byte[] bytes) throws PersistentException {
        Collection result = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(bis);
            result = (Collection) in.readObject();
            in.close();
            bis.close();
        } catch (IOException e) {
            throw new PersistentException(e);
        } catch (ClassNotFoundException e) {
            throw new PersistentException(e);
        }
        return result;
    }

    /**
     * Called after each successful write or removal.
     */
    private void modified() {
        myLastModified = System.currentTimeMillis();

    }

    /**
     * Creation is judged only by whether create has set a location; the underlying storage is not
     * checked.
     */
    private boolean isCreated() {
        if (myLocationFile != null) {
            return true;
        }
        return false;
    }

    /**
     * Guards every data access: IllegalStateException when not created or not open.
     */
    private void checkState() {
        if (!isCreated()) {
            throw new IllegalStateException("Not created " + toString());
        }
        if (!isOpened) {
            throw new IllegalStateException("Not opened " + toString());
        }
    }



}
