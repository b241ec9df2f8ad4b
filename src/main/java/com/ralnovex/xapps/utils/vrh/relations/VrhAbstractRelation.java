/*
 * Counts a parent document's children, as supplied by each subclass's getChilds. The collection is
 * recycled in finally, so its handle is freed even when getCount throws.
 */
package com.ralnovex.xapps.utils.vrh.relations;

import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrhDominoHelper;

import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;

public abstract class VrhAbstractRelation {
	abstract DocumentCollection getChilds(Document parent) throws NotesException, VrhException;

	public int getChildCount(Document parentDoc) throws NotesException, VrhException {
		DocumentCollection coll = getChilds(parentDoc);
		try {
			return coll.getCount();
		} finally {
			VrhDominoHelper.recycle(coll);
		}
	}

}
