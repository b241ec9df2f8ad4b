/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a view row with one value per
 * column.
 */
package lotus.domino;

import java.util.Vector;

public class ViewEntry implements Base {

	private final Vector<Object> columnValues;

	ViewEntry(Vector<Object> columnValues) {
		this.columnValues = columnValues;
	}

	public Vector<Object> getColumnValues() throws NotesException {
		return new Vector<Object>(columnValues);
	}
}
