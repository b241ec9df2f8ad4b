/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): documents found by a search or
 * a view, walked with getFirstDocument and getNextDocument, and narrowed by intersect.
 */
package lotus.domino;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DocumentCollection implements Base {

	private final List<Document> documents;
	private int position = 0;

	DocumentCollection(List<Document> documents) {
		this.documents = documents;
	}

	public int getCount() throws NotesException {
		return documents.size();
	}

	public Document getFirstDocument() throws NotesException {
		position = 0;
		return documents.isEmpty() ? null : documents.get(0);
	}

	public Document getNextDocument() throws NotesException {
		return ++position < documents.size() ? documents.get(position) : null;
	}

	/**
	 * Keeps only the documents that the other collection holds too, by universal id.
	 */
	public void intersect(Base other) throws NotesException {
		Set<String> universalIds = new HashSet<String>();
		// Only another DocumentCollection works with this cast; Domino's intersect also takes a
		// Document.
		for (Document document : ((DocumentCollection) other).documents) {
			universalIds.add(document.getUniversalID());
		}
		for (Iterator<Document> iterator = documents.iterator(); iterator.hasNext();) {
			if (!universalIds.contains(iterator.next().getUniversalID())) {
				iterator.remove();
			}
		}
	}
}
