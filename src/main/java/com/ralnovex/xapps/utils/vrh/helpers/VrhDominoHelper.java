package com.ralnovex.xapps.utils.vrh.helpers;

import com.ibm.commons.util.io.json.JsonJavaArray;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;

import java.util.Vector;

import lotus.domino.Base;
import lotus.domino.DateTime;
import lotus.domino.NotesException;

/**
 * static Helper methods to work with Domino Remote Native C API
 */
public class VrhDominoHelper {

	/**
	 * Converts a notes.DateTime object Vector to a JsonJavaArray of ISO date-time Strings
	 * - null values are ignored
	 * @param vector
	 * @return array of ISO date-time Strings
	 * @throws NotesException 
	 * @throws VrhException if an item is not a notes.DateTime (e.g. a notes.DateRange)
	 */
	public static JsonJavaArray dateTimeVector2DateArray(Vector<?> vector) throws NotesException, VrhException {
	    JsonJavaArray retDates = new JsonJavaArray(); 
	    for (int i = 0; i < vector.size(); i++) {
	    	Object item = vector.elementAt(i);
	    	if (item != null) {
	    		retDates.add(notesDateTimeToJsonString(item));
	    	}
	    }
	    return retDates;
	}

	/**
	 * Returns only the first non-null item as an ISO string; later items are ignored, and an empty
	 * or all-null vector yields "".
	 */
	public static String dateTimeVector2String(Vector<?> vector) throws NotesException, VrhException {
	    for (int i = 0; i < vector.size(); i++) {
	    	Object item = vector.elementAt(i);
	    	if (item != null) {
	    		return notesDateTimeToJsonString(item);
	    	}
	    }
	    return "";
	}
	
	/*
	 * converts a notes.DateTime object to an ISO string; notes.DateRange and other classes are rejected
	 */
	private static String notesDateTimeToJsonString(Object item) throws VrhException, NotesException {
		// The check goes by class-name suffix rather than instanceof, so any class whose name ends
		// in "DateTime" is cast, and a DateRange is reported by name.
		if (item.getClass().getName().endsWith("DateTime")) {
			DateTime dateTime = (DateTime)item;
			// The result is UTC in ISO-8601 form with a trailing Z, e.g. 2020-01-02T03:04:05Z,
			// whatever the DateTime's own zone.
			java.time.Instant instant = dateTime.toJavaDate().toInstant();
			return instant.toString();
		}			
		else if (item.getClass().getName().endsWith("DateRange")) {
			throw new VrhException("unsupported DateItem class 'DateRange'");
		} else {
			throw new VrhException("unsupported DateItem class '" + item.getClass().getName() + "'");
		}
	}

	/**
	 * Skips recycling when base is the reference object, so a caller can pass an object it still
	 * owns and keep it alive; recycle failures are only printed.
	 */
	public static void recycle(Base base, Object referenceObject) {
		if ((base != null) && (base != referenceObject)) {
			try {
				base.recycle();
			} catch (NotesException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Accepts any object; non-Domino objects and null are ignored.
	 */
	public static void recycle(Object obj) {
		VrhDominoHelper.recycle(obj, null);
	}
	public static void recycle(Object obj, Object referenceObject) {
		if (obj instanceof Base) {
			VrhDominoHelper.recycle((Base)obj, referenceObject);
		}
	}

}
