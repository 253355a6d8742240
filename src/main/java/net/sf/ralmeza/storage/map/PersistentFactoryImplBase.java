/*
 * Implements database creation and lookup within one directory, leaving the name prefix, the map
 * instance and the file-versus-directory layout to subclasses. setDirectory must be called first:
 * it stores the directory and creates the random generator the unnamed newDatabase uses, and the
 * named methods throw IllegalStateException without it. Each name maps to a file "<name>.db" or,
 * for directory databases, a directory "<name>". newDatabase refuses an existing location before
 * handing the path to a fresh map's create, while getDatabase checks existence and kind before
 * binding a fresh map to it.
 */
package net.sf.ralmeza.storage.map;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Random;

/**
 * common infrastructure class to factories
 * 
 */
public abstract class PersistentFactoryImplBase implements PersistentFactory {

    protected abstract String getNamePrefix();

    protected abstract PersistentMap instantiateDbApi();

    protected abstract boolean isDirectoryDatabase();

    private File myDirectory;

    private Random myRandom;

    public void setDirectory(URI directory) {
        // The generator is made here, so the unnamed newDatabase works only after setDirectory.
        myRandom = new Random();
        File newDirectory = new File(directory);
        // new File(URI) accepts only an absolute file URI; a missing path or a plain file is
        // rejected here as well.
        if (!newDirectory.isDirectory()) {
            throw new IllegalArgumentException("URI is not a directory");
        }
        this.myDirectory = newDirectory;

    }

    public PersistentMap newDatabase() throws PersistentException {
        PersistentMap result = null;
        // Generated names are the prefix plus 0..332, e.g. prefix "map" can give "map17".
        String randomName = getNamePrefix() + myRandom.nextInt(333);
        try {
            result = newDatabase(randomName);
        } catch (PersistentException e) {
            // a name clash is reported with the name in the message; retry with another name
            // while one of the generated names is still free
            int freeSuffix = 0;
            // Scans suffixes 0..332 for the first name with no file; reaching 333 means every
            // generated name is taken.
            while (freeSuffix < 333 && getFileFromName(getNamePrefix() + freeSuffix).exists()) {
                freeSuffix++;
            }
            // Exception(Throwable) takes the cause's toString as its message, so the "already
            // exists" failure carries the name; any other failure, or no free name, is rethrown,
            // otherwise a new random name is drawn by recursion.
            if (e.getMessage().indexOf(randomName) < 0 || freeSuffix == 333) {
                throw e;
            }
            result = newDatabase();
        }
        return result;
    }

    /**
     * Uses the interface defaults, page size 512 and 2 buffers.
     */
    public PersistentMap newDatabase(String dbName) throws PersistentException {
        return newDatabase(dbName, DEFAULT_PAGE_SIZE , DEFAULT_BUFFERS_COUNT);
    }
    
    public PersistentMap newDatabase(String dbName, int pageSize , int buffersCount) throws PersistentException {
        if (myDirectory == null) {
            throw new IllegalStateException("I don't know where to place db files!");
        }
        File newFile = getFileFromName(dbName);
        // An existing location is never reused, and the name in the message is what the unnamed
        // newDatabase looks for to detect a clash.
        if (newFile.exists()) {
            throw new PersistentException(new FileNotFoundException(dbName + ": "
                    + newFile.getAbsolutePath() + " already exists"));
        }

        if (isDirectoryDatabase()) {
            // Directory databases get their directory made before the map's create runs on that
            // path.
            newFile.mkdir();
        }

        // Each call gets its own map instance, bound to the absolute path with the given settings.
        PersistentMap result = instantiateDbApi();
        result.create(newFile.getAbsolutePath(), pageSize, buffersCount);
        return result;

    }
    
    public PersistentMap getDatabase(String dbName) throws PersistentException {
        if (myDirectory == null) {
            throw new IllegalStateException("I don't know where to find db files!");
        }
        File locationFile = getFileFromName(dbName);

        if (!locationFile.exists()) {
            throw new PersistentException(new IOException("Database " + dbName
                    + " does not exist in my directory: " + myDirectory));
        } else if (isDirectoryDatabase() ^ locationFile.isDirectory()) {
            // The XOR is true when exactly one of "directory database" and "location is a
            // directory" holds, e.g. a directory database found as a plain file.
            throw new PersistentException(new IOException(
                    "Not appropriate directory or file kind for this database"));
        }

        PersistentMap result = instantiateDbApi();
        // Binding goes through the one-argument create, so the default page and buffer settings
        // apply.
        result.create(locationFile.getAbsolutePath());
        return result;
    }


    public String getInstanceName() {
        return getNamePrefix();
    }
    

    /**
     * For example "words" becomes <dir>/words.db for file databases and <dir>/words for directory
     * databases.
     */
    private File getFileFromName(String dbName) {
        String extension =  isDirectoryDatabase() ? "" : ".db";
        return new File(myDirectory, dbName + extension);
    }
}
