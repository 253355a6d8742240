package net.sf.ralmeza.indexing;

import java.util.List;

/**
 * API for indexing some kind of documents will be return by id.
 */

public interface DocumentIdIndexApi extends IndexApi {

	/**
	 * Does a query and returns a list of Document Ids
	 */
	public List<DocId> doQuery(String query) throws IndexException;
}
