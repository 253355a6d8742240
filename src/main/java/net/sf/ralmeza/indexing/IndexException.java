package net.sf.ralmeza.indexing;

/**
 * exception to throw when something goes wrong with fulltext index
 */
public class IndexException extends Exception {

	/**
	 * Wrap a cause, give a description, or give both.
	 */
	public IndexException(Throwable cause) {
		super(cause);
	}
	
	public IndexException(String description) {
		super(description);
	}
	
	public IndexException(String description, Throwable cause) {
		super(description, cause);
	}
}
