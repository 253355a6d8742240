package net.sf.ralmeza.indexing;

/**
 * Only create is given a location; open and close take no arguments.
 */
public interface IndexApi {
	
	/**
	 * makes this index to exist, like create database or so
	 */
	public void create(String location) throws IndexException;
	
	/**
	 * opens index, maybe readonly
	 */
	public void open() throws IndexException;

	/**
	 * closes index
	 */
	public void close() throws IndexException;
}
