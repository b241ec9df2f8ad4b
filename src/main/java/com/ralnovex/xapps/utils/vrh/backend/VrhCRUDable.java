/*
 * Declares the create, update and delete operations that VrhBackendOperator calls on a handler
 * after initConfig; create and update return a JSON object.
 */
package com.ralnovex.xapps.utils.vrh.backend;

import com.ibm.commons.util.io.json.JsonJavaObject;

import java.util.Map;

public interface VrhCRUDable {
	public JsonJavaObject crudCreateResourceItem(final Map<String,String[]> urlParameterMap, final Map<String,?> payload) throws Exception;
	public JsonJavaObject crudUpdateResourceItem(final Map<String,String[]> urlParameterMap, final Map<String,?> payload) throws Exception;
	public void  crudDeleteResourceItem(final Map<String,String[]> parameterMap) throws Exception;
}
