/*
 * Drives the index over MVStore maps in a temporary folder as a caller would: loading text,
 * querying it, reading stored copies back, reopening, reloading an id, and refusals. Each newIndex
 * call binds to the same index subfolder, so a second call in one test sees what the first stored.
 */
package net.sf.ralmeza.indexing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ralmeza.indexing.DocId;
import net.sf.ralmeza.indexing.IndexException;
import net.sf.ralmeza.storage.map.mvstore.MVStorePersistentFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The document index over MVStore maps, as a caller uses it.
 */
public class PersistentDocumentIdIndexTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	private PersistentDocumentIdIndex newIndex() throws IndexException {
		PersistentDocumentIdIndex index = new PersistentDocumentIdIndex(new MVStorePersistentFactory());
		index.create(new File(myFolder.getRoot(), "index").getPath());
		return index;
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Set<String> ids(List<DocId> found) {
		Set<String> result = new HashSet<String>();
		for (DocId docId : found) {
			result.add(docId.getDocId());
		}
		return result;
	}

	@Test
	public void findsLoadedDocumentsAfterReopening() throws Exception {
		PersistentDocumentIdIndex index = newIndex();
		index.open();
		// One fixed id and two generated ones, whose names are known only from the return values.
		index.load("fox", text("The quick brown Fox."));
		String dog = index.load(text("A lazy dog, quick too"));
		String cat = index.load(text("Une chatte grise"));
		// Query words are lower-cased like document words, so QUICK matches; the punctuation in
		// "quick, fox" splits it into two words that a document must both hold.
		assertEquals(new HashSet<String>(Arrays.asList("fox", dog)), ids(index.doQuery("QUICK")));
		assertEquals(Set.of("fox"), ids(index.doQuery("quick, fox")));
		// Only the French text holds grise, so the list has exactly one element.
		DocId found = index.doQuery("grise").get(0);
		assertEquals(cat, found.getDocId());
		try (InputStream document = found.getDocument()) {
			// The copy keeps the original bytes, case and punctuation included; only the stored
			// words are normalized.
			assertEquals("Une chatte grise", new String(document.readAllBytes(), StandardCharsets.UTF_8));
		}
		index.close();

		// A second index over the same folder finds the first one's words through the map file
		// alone.
		PersistentDocumentIdIndex again = newIndex();
		again.open();
		assertEquals(new HashSet<String>(Arrays.asList("fox", dog)), ids(again.doQuery("quick")));
		again.close();
	}

	@Test
	public void loadingAnIdAgainReplacesItsWords() throws Exception {
		PersistentDocumentIdIndex index = newIndex();
		index.open();
		index.load("doc", text("old words"));
		index.load("doc", text("new words"));
		// The second load removed old before adding its own words, while words appears in both
		// loads.
		assertEquals(0, index.doQuery("old").size());
		assertEquals(Set.of("doc"), ids(index.doQuery("new words")));
		index.close();
	}

	@Test
	public void refusals() throws Exception {
		PersistentDocumentIdIndex index = newIndex();
		// The map is made but not opened; the IllegalStateException is not among the exceptions
		// load wraps, so it arrives unchanged.
		assertThrows(IllegalStateException.class, () -> index.load("doc", text("words")));
		// A folder where the documents map file should be makes both getting and making the map
		// fail, which create reports as IndexException.
		File wrongKind = myFolder.newFolder("other", "documents.db");
		assertThrows(IndexException.class,
				() -> new PersistentDocumentIdIndex(new MVStorePersistentFactory())
						.create(wrongKind.getParent()));
	}
}
