/*
 * Keeps a word index of documents in one folder: each loaded document is copied to a file named by
 * its id, and its distinct lower-case words are stored under that id in a map made by the given
 * factory. Callers run create, then open, before load or doQuery, and close at the end. Because
 * create binds to a map already in the folder, the index survives restarts. A query scans every
 * entry, and each result reads its document back from the copied file.
 */
package net.sf.ralmeza.indexing.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.ralmeza.indexing.BulkLoader;
import net.sf.ralmeza.indexing.DocId;
import net.sf.ralmeza.indexing.DocumentIdIndexApi;
import net.sf.ralmeza.indexing.IndexException;
import net.sf.ralmeza.storage.map.DocumentIdPersistentMap;
import net.sf.ralmeza.storage.map.PersistentEntry;
import net.sf.ralmeza.storage.map.PersistentException;
import net.sf.ralmeza.storage.map.PersistentFactory;
import net.sf.ralmeza.storage.map.PersistentIterator;

/**
 * Index keeping a copy of each document as the file named by its id in the location, and the
 * document's words in a documents map there.
 */
public class PersistentDocumentIdIndex implements DocumentIdIndexApi, BulkLoader {

	private static final String DOCUMENTS_MAP_NAME = "documents";

	private final PersistentFactory myFactory;

	private File myLocation;

	private DocumentIdPersistentMap myDocuments;

	public PersistentDocumentIdIndex(PersistentFactory factory) {
		this.myFactory = factory;
	}

	/** binds to the documents map in the location, or makes it there */
	public void create(String location) throws IndexException {
		myLocation = new File(location);
		// The folder must exist before the factory is pointed at it, because the factory refuses a
		// path that is not a directory.
		myLocation.mkdirs();
		myFactory.setDirectory(myLocation.toURI());
		try {
			try {
				// An existing map is tried first, and a new one is made only if that fails; if
				// both fail, the error becomes an IndexException.
				myDocuments = (DocumentIdPersistentMap) myFactory.getDatabase(DOCUMENTS_MAP_NAME);
			} catch (PersistentException e) {
				myDocuments = (DocumentIdPersistentMap) myFactory.newDatabase(DOCUMENTS_MAP_NAME);
			}
		} catch (PersistentException e) {
			throw new IndexException(e);
		}
	}

	public void open() throws IndexException {
		try {
			myDocuments.open();
		} catch (PersistentException e) {
			throw new IndexException(e);
		}
	}

	public void close() throws IndexException {
		try {
			myDocuments.close();
		} catch (PersistentException e) {
			throw new IndexException(e);
		}
	}

	public String load(InputStream document) throws IndexException {
		String id;
		try {
			// createTempFile picks an unused name in the location and makes it as an empty file,
			// so the name serves as a fresh id; the copy in the next load then overwrites that
			// file.
			id = File.createTempFile("doc", "", myLocation).getName();
		} catch (IOException e) {
			throw new IndexException(e);
		}
		load(id, document);
		return id;
	}

	public void load(String id, InputStream document) throws IndexException {
		PersistentEntry entry = myDocuments.getDocumentById(id);
		try {
			// Dropping the old words first makes loading an existing id replace its words rather
			// than add to them.
			entry.remove();
			File copy = new File(myLocation, id);
			Files.copy(document, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The copy uses up the input stream, so the words are read back from the copied file
			// and decoded as UTF-8.
			for (String word : getWords(new String(Files.readAllBytes(copy.toPath()),
					StandardCharsets.UTF_8))) {
				entry.addValue(word);
			}
		} catch (PersistentException | IOException e) {
			throw new IndexException(e);
		}
	}

	/** finds the documents holding every word of the query */
	public List<DocId> doQuery(String query) throws IndexException {
		Set<String> words = getWords(query);
		List<DocId> result = new ArrayList<DocId>();
		try {
			PersistentIterator entries = myDocuments.iterator();
			while (entries.hasNext()) {
				PersistentEntry entry = entries.next();
				// An empty query gives an empty word set, which every entry contains, so it
				// matches every document.
				if (entry != null && Arrays.asList(entry.getValues()).containsAll(words)) {
					result.add(new PersistentDocId(entry.getKey()));
				}
			}
		} catch (PersistentException e) {
			throw new IndexException(e);
		}
		return result;
	}

	/** lower-case runs of letters and digits */
	private static Set<String> getWords(String text) {
		Set<String> result = new HashSet<String>();
		// A leading separator leaves an empty first piece: " Quick, fox" splits into "", "quick"
		// and "fox", and the check below drops the "".
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				result.add(word);
			}
		}
		return result;
	}

	private final class PersistentDocId implements DocId {
		private final String myId;

		private PersistentDocId(String id) {
			this.myId = id;
		}

		public String getDocId() {
			return myId;
		}

		public InputStream getDocument() {
			try {
				// Reads the copy under the enclosing index's location; getDocument declares no
				// checked exception, so a missing file surfaces as UncheckedIOException.
				return new FileInputStream(new File(myLocation, myId));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
