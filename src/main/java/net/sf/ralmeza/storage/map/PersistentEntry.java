package net.sf.ralmeza.storage.map;

/**
 * entry is a data structure holding a key and a values for it.
 * 
 * 
 */
public interface PersistentEntry {

	/** it's abstraction based on this DB stores sets of value for the key. */ 
	public String getKey();
	
	/**
	 * Values per key form a set, so a duplicate adds nothing.
	 */
	public void addValue(String value) throws PersistentException;
	
	/**
	 * In the base map, an empty array, never null, for a key without values.
	 */
	public String[] getValues() throws PersistentException;

	public void remove() throws PersistentException;

	public PersistentMap getDatabase();
}
