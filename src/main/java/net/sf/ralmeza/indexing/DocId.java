package net.sf.ralmeza.indexing;

import java.io.InputStream;

/**
 * Point a document we return from index. 
 */
public interface DocId {

	/** returns this document id (to reuse later from database or so) */
	public String  getDocId();
	
	/** returns the document itself */
	public InputStream getDocument();
}
