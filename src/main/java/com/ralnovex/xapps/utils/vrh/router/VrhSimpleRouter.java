package com.ralnovex.xapps.utils.vrh.router;

import com.ibm.xsp.webapp.XspHttpServletResponse;
import com.ralnovex.xapps.utils.vrh.handler.VrhRenderable;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Router that matches the requested path case-insensitively against its routes
 * 
 * @param <T> - a type implementing {@link VrhRenderable}
 *
 */
public class VrhSimpleRouter<T extends VrhRenderable> extends VrhGenericRouter<T> {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean handleRequestedPath(String route, HttpServletRequest httpReq, XspHttpServletResponse httpResp) throws IllegalAccessException, InstantiationException, Exception {
		for(Map.Entry<String, Class<? extends T>> rEntry : routesMap.entrySet()) {
			// Reads the path again from the request rather than the route argument; matching
			// ignores case, so "/Foo" and "/foo" hit the same handler.
			if(httpReq.getPathInfo().equalsIgnoreCase(rEntry.getKey())) {
				// A fresh handler instance per request; the class needs an accessible no-arg
				// constructor.
				VrhRenderable handler = rEntry.getValue().newInstance();
				handler.renderResponse(httpReq, httpResp);
				return true;
			}
		}
		return false;
	}

}
