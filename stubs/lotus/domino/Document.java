/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a copy of a document. Changes
 * reach the database only through save, which refuses (without force) when the saved document
 * changed after this copy was taken.
 */
package lotus.domino;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class Document implements Base {

	private final Database database;
	private final String universalId;
	/**
	 * Form and key of a profile document, null for any other document.
	 */
	private final String profileKey;
	/**
	 * Items by lower-case name, since item names are case-insensitive.
	 */
	final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private int version = 0;
	private boolean isNew = true;
	private boolean deleted = false;

	Document(Database database, String universalId, String profileKey) {
		this.database = database;
		this.universalId = universalId;
		this.profileKey = profileKey;
	}

	Document copy() {
		Document copy = new Document(database, universalId, profileKey);
		copy.items.putAll(items);
		copy.version = version;
		copy.isNew = isNew;
		return copy;
	}

	private Map<String, Document> store() {
		return profileKey == null ? database.documents : database.profiles;
	}

	private String storeKey() {
		return profileKey == null ? universalId : profileKey;
	}

	private Object firstValue(String name) {
		Item item = items.get(name.toLowerCase());
		return item == null || item.values.isEmpty() ? null : item.values.get(0);
	}

	/**
	 * Always returns true without running the form's formulas or checking data types, and
	 * raiseError has no effect; Domino's computeWithForm evaluates the form and can return false
	 * or throw.
	 */
	public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException {
		return true;
	}

	public Item getFirstItem(String name) throws NotesException {
		return items.get(name.toLowerCase());
	}

	public String getHttpURL() throws NotesException {
		return "http://" + database.server + "/" + database.filePath + "/0/" + universalId + "?OpenDocument";
	}

	public Vector<Object> getItemValue(String name) throws NotesException {
		Item item = items.get(name.toLowerCase());
		return item == null ? new Vector<Object>() : new Vector<Object>(item.values);
	}

	public Vector<DateTime> getItemValueDateTimeArray(String name) throws NotesException {
		Vector<DateTime> result = new Vector<DateTime>();
		for (Object value : getItemValue(name)) {
			if (value instanceof DateTime) {
				result.add((DateTime) value);
			}
		}
		return result;
	}

	public double getItemValueDouble(String name) throws NotesException {
		Object value = firstValue(name);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getItemValueInteger(String name) throws NotesException {
		Object value = firstValue(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getItemValueString(String name) throws NotesException {
		Object value = firstValue(name);
		return value instanceof String ? (String) value : "";
	}

	public String getNotesURL() throws NotesException {
		return "notes://" + database.server + "/" + database.filePath + "/0/" + universalId + "?OpenDocument";
	}

	public Database getParentDatabase() throws NotesException {
		return database;
	}

	public String getUniversalID() throws NotesException {
		return universalId;
	}

	public boolean hasItem(String name) throws NotesException {
		return items.containsKey(name.toLowerCase());
	}

	public boolean isDeleted() throws NotesException {
		return deleted;
	}

	public boolean isNewNote() throws NotesException {
		return isNew;
	}

	public boolean isValid() throws NotesException {
		return true;
	}

	/**
	 * The force flag is ignored and true is always returned, whereas Domino's remove(false) keeps
	 * the document and returns false when another user changed it after it was opened.
	 */
	public boolean remove(boolean force) throws NotesException {
		store().remove(storeKey());
		deleted = true;
		return true;
	}

	/**
	 * Takes a String, Integer or Double (numbers are kept as Double), a DateTime, or a Vector of
	 * values of one of these types; any other value is refused.
	 */
	public Item replaceItemValue(String name, Object value) throws NotesException {
		Vector<Object> values = new Vector<Object>();
		if (value instanceof Vector) {
			values.addAll((Vector<?>) value);
		} else {
			values.add(value);
		}
		int type = Item.TEXT;
		for (int i = 0; i < values.size(); i++) {
			Object element = values.get(i);
			int elementType = element instanceof String ? Item.TEXT
					: element instanceof Integer || element instanceof Double ? Item.NUMBERS
					: element instanceof DateTime ? Item.DATETIMES : Item.UNKNOWN;
			if (elementType == Item.UNKNOWN || (i > 0 && elementType != type)) {
				throw new NotesException("unsupported value " + element + " for item " + name);
			}
			if (elementType == Item.NUMBERS) {
				values.set(i, ((Number) element).doubleValue());
			}
			type = elementType;
		}
		Item item = new Item(values, type);
		items.put(name.toLowerCase(), item);
		return item;
	}

	public boolean save(boolean force) throws NotesException {
		return save(force, false);
	}

	/**
	 * makeResponse is ignored: a conflicting save without force just returns false, where Domino
	 * would save this copy as a response to the saved document.
	 */
	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		Document saved = store().get(storeKey());
		if (!force && saved != null && saved.version != version) {
			return false;
		}
		version = saved == null ? version + 1 : saved.version + 1;
		isNew = false;
		store().put(storeKey(), copy());
		return true;
	}
}
