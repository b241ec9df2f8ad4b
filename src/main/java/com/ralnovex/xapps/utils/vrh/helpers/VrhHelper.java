/*
 * Static helpers: fetching a view with automatic updating switched off, a null-safe int
 * conversion, case-insensitive key lookups in String-keyed maps, and Vector operations that
 * compare String elements ignoring case and all other elements with equals. The lookups scan every
 * entry in turn. vectorAddCaseInsensitive calls vectorRemoveAllCaseInsensitive, which repeats
 * vectorIndexOfCaseInsensitive until no match is left, so the added value ends up in the vector
 * once, at its end.
 */
package com.ralnovex.xapps.utils.vrh.helpers;

import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;

import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.View;

/**
 * static helper methods
 */
public class VrhHelper {
	
	/**
	 * Get a view from the passed db
	 * - automatic updating of the view is switched off
	 * @param viewName
	 * @param db
	 * @return the view
	 * @throws NotesException 
	 * @throws VrhException if the view does not exist
	 */
	public static View getViewByDatabase(String viewName, Database db) throws NotesException, VrhException {
		View view;
		view = db.getView(viewName);
		// getView gives null when no view has that name, so this throws and the method never
		// returns null.
		if (view == null) {
			throw new VrhException("view '" + viewName + "' not found in db " + db.getFileName());
		}
		// we'll do it manually
		view.setAutoUpdate(false);
		return view;
	}

	/**
	 * from a number instance, create an int value
	 * return 0 if not defined
	 * @param n
	 * @return int value or 0
	 */
	public static int intValueFromNumberOrNull(Number n) {
		// Null gives 0, and intValue truncates, so a Double 3.7 gives 3.
		return n != null ? n.intValue() : 0;
	}

	/**
	 * typical Map<String, T> functions
	 */
	public static <T> String mapGetKeyIgnoreCase(Map<String, T> map, String key) {
	    // Returns the key as stored, so looking up "name" in a map holding "Name" returns "Name".
	    // If several keys differ only by case, the first one the entry set yields wins.
	    for(Map.Entry<String, T> entry: map.entrySet()) {
	       if(entry.getKey().equalsIgnoreCase(key))
	           return entry.getKey();
	    }
	    return null;
	}
	public static <T> T mapGetValueIgnoreCase(Map<String, T> map, String key) {
	    for(Map.Entry<String, T> entry: map.entrySet()) {
	       if(entry.getKey().equalsIgnoreCase(key))
	           return entry.getValue();
	    }
	    return null;
	}
	public static <T> boolean mapHasKeyIgnoreCase(Map<String, T> map, String key) {
	    for(Map.Entry<String, T> entry: map.entrySet()) {
	       if(entry.getKey().equalsIgnoreCase(key))
	           return true;
	    }
	    return false;
	}

	/**
	 * typical Vector<T> functions
	 * 
	 * Vector<String> vectorMenuList = new Vector<String>();
	 * vectorMenuList = vectorAddCaseInsensitive(vectorMenuList, sMenu);
	 * 
	 */
	public static <T> Vector<T> vectorRemoveAllCaseInsensitive(Vector<T> vector, T oRemoveElement) {
		// Each remove shifts the later elements down, so the search restarts from index 0 after
		// every removal and stops at -1. Removing "a" from ["A","b","a"] takes index 0, then index
		// 1, leaving ["b"].
		int i = vectorIndexOfCaseInsensitive(vector, oRemoveElement);
		while (i >= 0) {
			vector.remove(i);
			i = vectorIndexOfCaseInsensitive(vector, oRemoveElement);
		}
		return vector;
	}
	public static <T> boolean vectorContainsCaseInsensitive(Vector<?> vector, T oSearchElement, boolean noTrim) {
		for (Object oItem : vector) {
			// Two Strings are compared ignoring case, and also trimmed unless noTrim is set, so "
			// Foo " matches "foo" by default. If they don't match, the code falls through to
			// equals, where a null item matches only a null search element.
			if ((oItem instanceof String) && (oSearchElement instanceof String)) {
				String sSearchItem = (String)oItem;
				if (noTrim) {
					if (sSearchItem.equalsIgnoreCase((String)oSearchElement)) {
						return true;
					}	
				} else {
					if (sSearchItem.trim().equalsIgnoreCase(((String)oSearchElement).trim())) {
						return true;
					}
				}
			}
			if (oItem != null) {
				if (oItem.equals(oSearchElement)) {
					return true;
				}
			} else {
				if (oItem == oSearchElement) { // null
					return true;
				}
			}
		}
		return false;
	}	
	public static <T> boolean vectorContainsCaseInsensitive(Vector<?> vector, T oSearchElement) {
		return vectorContainsCaseInsensitive(vector, oSearchElement, false);
	}	
	public static <T> int vectorIndexOfCaseInsensitive(Vector<?> vector, T oSearchElement) {
		// Same matching as vectorContainsCaseInsensitive with noTrim set, but returns the first
		// matching index.
		for (int i = 0; i < vector.size(); i++) {
			Object oItem = vector.get(i);
			if ((oItem instanceof String) && (oSearchElement instanceof String)) {
				if (((String)oItem).equalsIgnoreCase((String)oSearchElement)) {
					return i;
				}
			}
			if (oItem != null) {
				if (oItem.equals(oSearchElement)) {
					return i;
				}
			} else {
				if (oItem == oSearchElement) { // null
					return i;
				}
			}
		}
		return -1;
	}	
	public static <T> Vector<T> vectorAddCaseInsensitive(Vector<T> vector, T oAddElement) {
		// The vector is changed in place and returned. Adding "x" to ["X","y"] gives ["y","x"].
		vector = vectorRemoveAllCaseInsensitive(vector, oAddElement);
		vector.add(oAddElement);
		return vector;
	}	
	public static <T> Vector<T> vectorTrimValues(Vector<T> vector) {
		// Builds a new Vector and leaves the input unchanged; non-String items are copied as they
		// are.
		Vector<T> oOutVector = new Vector<T>();
		for (T item : vector) {
			if (item instanceof String) {
				oOutVector.add((T)((String)item).trim());
			} else {
				oOutVector.add(item);
			}
		}

		return oOutVector;
	}
	
}
