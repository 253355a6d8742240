package net.sf.ralmeza.storage.map;

/**
 * API to abstraction 'maps' of Strings to Strings.
 * Point Persistent tables or databases to store some
 * small amount of data like 100mb kind of things
 */
public interface PersistentMap {
    /**
     * Defaults for create(String). PersistentMapImplBase requires both to be above zero.
     */
    public static final int DEFAULT_PAGE_SIZE = 512;
    public static final int DEFAULT_BUFFERS_COUNT = 2;
    
    public void create(String path) throws PersistentException;

    public void open() throws PersistentException;

    public void close() throws PersistentException;

    /**
     * In the base map, this only makes a handle; storage is read on first use.
     */
    public PersistentEntry getEntry(String key);

    public PersistentFactory getFactory();

    public String getLocation();
    
    public long getLastModificationTime();
    
    public PersistentIterator iterator() throws PersistentException;

    public long size() throws PersistentException;

    /**
     * The file name without its last extension, or the directory name.
     */
    public String getName();

    public void create(String path, int pageSize, int buffersCount) throws PersistentException;
}
