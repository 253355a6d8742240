/*
 * Checked exception that wraps the underlying cause of a storage failure.
 */
package net.sf.ralmeza.storage.map;

public class PersistentException extends Exception {
	public PersistentException(Throwable cause) {
		super(cause);
	}
}
