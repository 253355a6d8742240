package net.sf.ralmeza.storage.map;

/**
 * Iterator that can throw an Exception on any operation. 
 * It's used to be able iterating over databases which underlying
 * implementation need opening or opened databases  
 * 
 */
public interface PersistentIterator {

	public boolean hasNext() throws PersistentException;
	
	/**
	 * May return null: the base map gives null for a null or empty key.
	 */
	public PersistentEntry next() throws PersistentException;
	
}
