/*
 * Stand-in for the XPages runtime's response class: a plain wrapper around the container's
 * response.
 */
package com.ibm.xsp.webapp;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class XspHttpServletResponse extends HttpServletResponseWrapper {

	public XspHttpServletResponse(HttpServletResponse response) {
		super(response);
	}
}
