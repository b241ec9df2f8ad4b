/*
 * Describes a view lookup: the view name, the column that holds a JSON string, and either one key
 * or a vector of keys, together with an exact-match flag. The chainable withKey, withKeys and
 * addKey methods keep key and keys exclusive, so at most one of them is non-null after any of
 * those calls. The plain setters do not enforce this.
 */
package com.ralnovex.xapps.utils.vrh.configs;

import java.util.Vector;

public class VrhJsonViewConfig {
	boolean asDocumentCollection = false;
	boolean exactMatch = true;
	/**
	 * Defaults to 0 unless the two-argument constructor or the setter changes it.
	 */
	int jsonStringColumnIndex = 0;
	Object key = null;
	Vector<Object> keys = null;
	String viewName = "";
	
	public VrhJsonViewConfig(final String viewName) {
		this.viewName = viewName;
	}
	
	public VrhJsonViewConfig(final String viewName, final int jsonColumnIndex) {
		this.viewName = viewName;
		this.jsonStringColumnIndex = jsonColumnIndex;
	}
	
	public boolean isExactMatch() {
		return exactMatch;
	}

	public void setExactMatch(boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	public boolean isAsDocumentCollection() {
		return asDocumentCollection;
	}

	public void setAsDocumentCollection(boolean asDocumentCollection) {
		this.asDocumentCollection = asDocumentCollection;
	}

	public int getJsonStringColumnIndex() {
		return jsonStringColumnIndex;
	}

	public void setJsonStringColumnIndex(int jsonStringColumnIndex) {
		this.jsonStringColumnIndex = jsonStringColumnIndex;
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	/**
	 * Returns the stored vector itself, so adding to it changes this config.
	 */
	public Vector<?> getKeys() {
		return keys;
	}

	public void setKeys(Vector<Object> keys) {
		this.keys = keys;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	
	/**
	 * Clears key, creates keys on first use and appends to it; a null key is skipped, but
	 * exactMatch is still overwritten. Example: addKey("a").addKey("b", false) leaves keys as [a,
	 * b] with exactMatch false, since the last call sets the flag for all keys.
	 */
	public VrhJsonViewConfig addKey(final Object key, final boolean exactMatch) {
		this.key = null;
		this.exactMatch = exactMatch;
		
		if(key != null) {
			if(this.keys == null) {
				this.keys = new Vector<Object>();
			}
			this.keys.add(key);
		}
		
		return this;
	} 
	
	public VrhJsonViewConfig addKey(final Object key) {
		return this.addKey(key, true);
	} 
	
	public VrhJsonViewConfig withKey(final Object key, final boolean exactMatch) {
		this.key = key;
		this.exactMatch = exactMatch;
		this.keys = null;
		
		return this;
	} 
	
	public VrhJsonViewConfig withKey(final Object key) {
		return this.withKey(key, true);
	} 
	public VrhJsonViewConfig withKeys(final Vector<Object> keys, final boolean exactMatch) {
		this.keys = keys;
		this.exactMatch = exactMatch;
		this.key = null;
		
		return this;
	} 
	
	public VrhJsonViewConfig withKeys(final Vector<Object> keys) {
		return this.withKeys(keys, true);
	} 
	
	public VrhJsonViewConfig asDocumentCollection() {
		this.asDocumentCollection = true;
		return this;
	} 
	
	
	
	

}
