package net.sf.ralmeza.storage.map;

/**
 * Index of documents. Id is a real path to the document
 * 
 */
public interface DocumentIdPersistentMap extends PersistentMap {
	/**
	 * Looks up an entry by document id, which here is a path.
	 */
	public PersistentEntry getDocumentById(String id);
}
