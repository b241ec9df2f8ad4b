/*
 * Runs one create, delete or update call against a handler class chosen by the caller. Each method
 * builds a fresh handler by reflection, passes it the URL parameters through initConfig, then
 * calls the matching VrhCRUDable method with the same parameters. No handler instance outlives a
 * call, so nothing is shared between calls.
 */
package com.ralnovex.xapps.utils.vrh.backend;

import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ralnovex.xapps.utils.vrh.handler.VrhHttpHandler;

import java.util.Map;

public class VrhBackendOperator {	
	
	@SuppressWarnings("unchecked")
	public static <T extends VrhHttpHandler & VrhCRUDable> JsonJavaObject createResourceItem(final Class<? extends T> handlerClass, final Map<String,String[]> urlParameterMap, final Map<String,?> payload) throws Exception {
		// Class.newInstance needs an accessible no-argument constructor, and a failure to build
		// the handler surfaces as the declared Exception before initConfig runs.
		T handler = handlerClass.newInstance();
		handler.initConfig(urlParameterMap);
		return handler.crudCreateResourceItem(urlParameterMap, payload);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends VrhHttpHandler & VrhCRUDable> void deleteResourceItem(final Class<? extends T> handlerClass, final Map<String,String[]> urlParameterMap) throws Exception {
		T handler = handlerClass.newInstance();
		handler.initConfig(urlParameterMap);
		handler.crudDeleteResourceItem(urlParameterMap);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends VrhHttpHandler & VrhCRUDable> JsonJavaObject updateResourceItem(final Class<? extends T> handlerClass, final Map<String,String[]> urlParameterMap, final Map<String,?> payload) throws Exception {
		T handler = handlerClass.newInstance();
		handler.initConfig(urlParameterMap);
		return handler.crudUpdateResourceItem(urlParameterMap, payload);
	}
}
