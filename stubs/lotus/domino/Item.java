/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): an item of a document, with
 * its values and its type. The stand-in stores TEXT, NUMBERS and DATETIMES items; the other
 * constants exist for the callers' switch.
 */
package lotus.domino;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class Item implements Base {

	public static final int UNKNOWN = 0, TEXT = 1, RICHTEXT = 2, COLLATION = 3, NOTELINKS = 4, NOTEREFS = 5, DATETIMES = 6,
			FORMULA = 7, USERID = 8, NAMES = 9, READERS = 10, AUTHORS = 11, NUMBERS = 12, ATTACHMENT = 13, OTHEROBJECT = 14,
			EMBEDDEDOBJECT = 15, HTML = 16, ERRORITEM = 17, VIEWMAPLAYOUT = 18, VIEWMAPDATA = 19, LSOBJECT = 20, QUERYCD = 21,
			ACTIONCD = 22, UNAVAILABLE = 23, ASSISTANTINFO = 24, SIGNATURE = 25, ICON = 26, USERDATA = 27;

	final List<Object> values;
	private final int type;

	Item(Vector<Object> values, int type) {
		this.values = Collections.unmodifiableList(values);
		this.type = type;
	}

	public int getType() throws NotesException {
		return type;
	}
}
