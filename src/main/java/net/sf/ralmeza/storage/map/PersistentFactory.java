/*
 * Contract for making PersistentMap databases inside a directory given by setDirectory:
 * newDatabase creates a new one by generated or given name, optionally with page and buffer
 * settings, and getDatabase binds to an existing one.
 */
package net.sf.ralmeza.storage.map;

import java.net.URI;

/**
 * factory over factory for databases
 * 
 */
public interface PersistentFactory {
    public static final int DEFAULT_PAGE_SIZE = 512;
    public static final int DEFAULT_BUFFERS_COUNT = 2;

    public void setDirectory(URI directory);

    public PersistentMap newDatabase() throws PersistentException;

    public PersistentMap newDatabase(String dbName) throws PersistentException;

    public PersistentMap getDatabase(String dbName) throws PersistentException;

    public String getInstanceName();

    public PersistentMap newDatabase(String dbName, int pageSize, int buffersCount)
            throws PersistentException;
}
