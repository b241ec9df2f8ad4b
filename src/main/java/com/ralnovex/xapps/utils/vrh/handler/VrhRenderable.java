/*
 * Declares one method that writes an HTTP response for a given request; VrhHttpHandler implements
 * it.
 */
package com.ralnovex.xapps.utils.vrh.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface VrhRenderable {

	/**
	 * May throw any exception, which then reaches the caller.
	 */
	public void renderResponse(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
}
