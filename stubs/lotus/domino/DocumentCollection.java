/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): documents found by a search or
 * a view, walked with getFirstDocument and getNextDocument.
 */
package lotus.domino;

import java.util.List;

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
}
