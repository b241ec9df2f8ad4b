/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): the rows of a view, walked
 * with getFirstEntry and getNextEntry.
 */
package lotus.domino;

import java.util.List;

public class ViewEntryCollection implements Base {

	private final List<ViewEntry> entries;
	private int position = 0;

	ViewEntryCollection(List<ViewEntry> entries) {
		this.entries = entries;
	}

	public ViewEntry getFirstEntry() throws NotesException {
		position = 0;
		return entries.isEmpty() ? null : entries.get(0);
	}

	public ViewEntry getNextEntry() throws NotesException {
		return ++position < entries.size() ? entries.get(position) : null;
	}
}
