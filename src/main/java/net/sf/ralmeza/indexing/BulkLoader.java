package net.sf.ralmeza.indexing;

import java.io.InputStream;

/**
 * Two ways in: let the loader choose the id and return it, or supply one.
 */
public interface BulkLoader {
	
	/** loads a single document generating id for it and returning the id*/
	public String load(InputStream document)  throws IndexException;
	
	/** loads single document with specified id */
	public void load(String id, InputStream document)  throws IndexException;
}
