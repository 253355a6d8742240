/*
 * Builds or reopens an index in the folder given first, loads each file named after the query into
 * it, then prints the id and first line of every stored document that holds all the query's words.
 * With no files given, the query runs over whatever earlier runs left in that folder.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.sf.ralmeza.indexing.DocId;
import net.sf.ralmeza.indexing.impl.PersistentDocumentIdIndex;
import net.sf.ralmeza.storage.map.mvstore.MVStorePersistentFactory;

/**
 * Loads files into an index and answers a query: IndexExample INDEX_FOLDER QUERY [FILE...]
 */
public class IndexExample {

	public static void main(String[] args) throws Exception {
		PersistentDocumentIdIndex index = new PersistentDocumentIdIndex(new MVStorePersistentFactory());
		index.create(args[0]);
		index.open();
		for (int i = 2; i < args.length; i++) {
			try (InputStream document = new FileInputStream(args[i])) {
				System.out.println("loaded " + args[i] + " as " + index.load(document));
			}
		}
		for (DocId found : index.doQuery(args[1])) {
			try (BufferedReader document = new BufferedReader(
					new InputStreamReader(found.getDocument(), StandardCharsets.UTF_8))) {
				// readLine gives null for an empty document, so such a match prints as null.
				System.out.println("found " + found.getDocId() + ": " + document.readLine());
			}
		}
		index.close();
	}
}
