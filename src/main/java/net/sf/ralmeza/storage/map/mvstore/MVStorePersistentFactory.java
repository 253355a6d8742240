package net.sf.ralmeza.storage.map.mvstore;

import net.sf.ralmeza.storage.map.PersistentFactoryImplBase;
import net.sf.ralmeza.storage.map.PersistentMap;

/**
 * Factory of maps kept by H2's MVStore, each database in one file NAME.db.
 */
public class MVStorePersistentFactory extends PersistentFactoryImplBase {

    protected String getNamePrefix() {
        return "mvstore";
    }

    protected PersistentMap instantiateDbApi() {
        return new MVStorePersistentMap(this);
    }

    protected boolean isDirectoryDatabase() {
        return false;
    }
}
