package com.ralnovex.xapps.utils.vrh.helpers;

import java.io.IOException;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * static Helper methods to work with Domino users
 */

public class VrhDominoUserHelper {
	public static final String PERSONPROPERTY_PHOTOURL = "photoUrl"; // see fbdemo names.nsf - person.Form
	public static final String PERSONPROPERTY_INTERNETADRESS = "InternetAddress"; // standard names.nsf - person.Form

	/**
	 * returns the User's Abbreviated Name
	 * @param session
	 * @return abbreviated Name
	 * @throws NotesException
	 */
	public static String getCurrentUserAbbreviatedName(Session session) throws  NotesException {
		// The Name is created only to format the effective user name and is recycled in finally
		// even when getAbbreviated throws.
		Name sessionName = session.createName(session.getEffectiveUserName());
		try {
			return sessionName.getAbbreviated();
		} finally {
			VrhDominoHelper.recycle(sessionName);
		}
	}

	/**
	 * returns the CurrentUserCanonicalName
	 * @param session
	 * @return Current Username Canonical
	 * @throws NotesException 
	 */
	public static String getCurrentUserCanonicalName(Session session) throws NotesException {
		// Returns the effective user name as the session gives it, without going through a Name
		// object.
		return session.getEffectiveUserName();		
	}
	
	/**
	 * returns the CurrentUserCommonName
	 * @param session
	 * @return Current Username Common
	 * @throws NotesException 
	 */
	public static String getCurrentUserCommonName(Session session) throws NotesException {
		Name sessionName = session.createName(session.getEffectiveUserName());
		try {
			return sessionName.getCommon();
		} finally {
			VrhDominoHelper.recycle(sessionName);
		}
	}
	
	/**
	 * static method to get a "person.form" Document, based on the names.nsf ($VIMPeople) view
	 * @param sessionAsSigner
	 * @param personName
	 * @return Document of the Person Document
	 * @throws NotesException 
	 */
	protected static Document getPersonDocument(Session sessionAsSigner, String personName) throws NotesException {
		//-- get the person from our local names.nsf
		Database db = sessionAsSigner.getDatabase("", "names.nsf");
		// The view is recycled before the caller uses the returned document; the database handle
		// is not recycled here.
		View view = db.getView("($VIMPeople)");
		try {
			// Returns null when no entry matches personName in ($VIMPeople).
			return view.getDocumentByKey(personName);			
		} finally {
			VrhDominoHelper.recycle(view);
		}
	}

	/**
	 * returns the (read) Property of the Names.nsf Person
	 * @param propertyName
	 * @param personName
	 * @return property value
	 * @throws IOException 
	 * @throws NotesException 
	 */
	public static String getPersonProperty(Session sessionAsSigner, String propertyName, String personName) throws NotesException, IOException {		
		// If no person document matches, the property is empty, as for a missing item.
		Document personDocument = getPersonDocument(sessionAsSigner, personName);
		if (personDocument == null) {
			return "";
		}
		try {
			// Returns the item text; a missing item gives an empty string rather than null.
			return personDocument.getItemValueString(propertyName);
		} finally {
			VrhDominoHelper.recycle(personDocument);
		}
	}		

	/**
	 * returns the (read) Property of the Names.nsf Person
	 * - returns the current user person, just using the passed session
	 * @param propertyName
	 * @return property value
	 * @throws IOException 
	 * @throws NotesException 
	 */
	public static String getPersonProperty(Session sessionAsSigner, String propertyName) throws NotesException, IOException {
		// Looks up the person by the abbreviated form of the effective user name, so the signer
		// session decides whose document is read.
		return getPersonProperty(sessionAsSigner, propertyName, getCurrentUserAbbreviatedName(sessionAsSigner));
	}

}
