/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a view over the saved
 * documents that its selection picks, sorted by the first column, ignoring case. It is always
 * current. A key is one value or a Vector of values for the leading columns: exact means equal
 * ignoring case, not exact a prefix ignoring case.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

public class View implements Base {

	private final Database database;
	private final Predicate<Document> selection;
	private final String[] columnItemNames;

	View(Database database, Predicate<Document> selection, String[] columnItemNames) {
		this.database = database;
		this.selection = selection;
		this.columnItemNames = columnItemNames;
	}

	private Vector<Object> columnValues(Document document) {
		Vector<Object> result = new Vector<Object>();
		for (String itemName : columnItemNames) {
			Item item = document.items.get(itemName.toLowerCase());
			List<Object> values = item == null ? new ArrayList<Object>() : item.values;
			result.add(values.size() == 1 ? values.get(0) : values.isEmpty() ? "" : new Vector<Object>(values));
		}
		return result;
	}

	private boolean matchesKey(Document document, Object key, boolean exact) {
		List<?> keys = key instanceof Vector ? (Vector<?>) key : List.of(key);
		Vector<Object> columns = columnValues(document);
		for (int i = 0; i < keys.size(); i++) {
			String column = String.valueOf(columns.get(i)).toLowerCase();
			String value = String.valueOf(keys.get(i)).toLowerCase();
			if (exact ? !column.equals(value) : !column.startsWith(value)) {
				return false;
			}
		}
		return true;
	}

	private List<Document> rows(Object key, boolean exact) {
		List<Document> rows = database.select(selection.and(document -> key == null || matchesKey(document, key, exact)));
		rows.sort(Comparator.comparing(document -> String.valueOf(columnValues(document).get(0)), String.CASE_INSENSITIVE_ORDER));
		return rows;
	}

	private ViewEntryCollection entries(Object key, boolean exact) {
		List<ViewEntry> entries = new ArrayList<ViewEntry>();
		for (Document document : rows(key, exact)) {
			entries.add(new ViewEntry(columnValues(document)));
		}
		return new ViewEntryCollection(entries);
	}

	public ViewEntryCollection getAllEntries() throws NotesException {
		return entries(null, true);
	}

	public ViewEntryCollection getAllEntriesByKey(Object key, boolean exact) throws NotesException {
		return entries(key, exact);
	}

	public DocumentCollection getAllDocumentsByKey(Object key) throws NotesException {
		return getAllDocumentsByKey(key, false);
	}

	public DocumentCollection getAllDocumentsByKey(Object key, boolean exact) throws NotesException {
		return new DocumentCollection(rows(key, exact));
	}

	/**
	 * The first row that the key picks (not exact), or null.
	 */
	public Document getDocumentByKey(Object key) throws NotesException {
		return getAllDocumentsByKey(key).getFirstDocument();
	}

	/**
	 * The stand-in is always current, so this changes nothing.
	 */
	public void setAutoUpdate(boolean autoUpdate) throws NotesException {
	}
}
