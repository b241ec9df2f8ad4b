/*
 * Finds a parent's children as the documents of a named view in a given database. The view is
 * looked up again on every call.
 */
package com.ralnovex.xapps.utils.vrh.relations;

import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrhDominoHelper;
import com.ralnovex.xapps.utils.vrh.helpers.VrhHelper;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.View;

public class VrhViewRelation extends VrhAbstractRelation {
	Database viewDb = null;
	String viewName = "";

	public VrhViewRelation(Database viewDb, String viewName) {
		super();
		this.viewDb = viewDb;
		this.viewName = viewName;
	}

	@Override
	DocumentCollection getChilds(Document parent) throws NotesException, VrhException {
		// Throws VrhException if the view is missing. The view is recycled in finally once the key
		// lookup has run.
		View view = VrhHelper.getViewByDatabase(viewName, viewDb);
		// child documents are keyed by the parent's universal id
		try {
			return view.getAllDocumentsByKey(parent.getUniversalID());
		} finally {
			VrhDominoHelper.recycle(view);
		}
	}
}
