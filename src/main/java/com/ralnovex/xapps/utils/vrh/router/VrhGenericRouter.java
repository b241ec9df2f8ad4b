package com.ralnovex.xapps.utils.vrh.router;

import com.ibm.xsp.webapp.XspHttpServletResponse;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.handler.VrhRenderable;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Generic implementation of an abstract router
 * 
 * @param <T> - a type implementing {@link VrhRenderable}
 *
 */
public abstract class VrhGenericRouter<T extends VrhRenderable> extends VrhAbstractRouter {
	
	
	/**
	 * Keys are matched by subclasses; here a route maps to a class that is instantiated per
	 * request.
	 */
	HashMap<String, Class<? extends T>> routesMap = new HashMap<String, Class<? extends T>>();
	
	/**
	 * Adds a route;
	 * 
	 * @param route - the route /path/to/my/endpoint that this handler should handle
	 * @param clss - the class to instantiate 
	 * @return
	 */
	public VrhGenericRouter<T> addRoute(String route, Class<? extends T> clss) {
		// Registering the same route string again replaces the earlier class.
		routesMap.put(route, clss);
		return this;
	}

	
	/**
	 * Determines the appropriate request handler for the requested route
	 * 
	 * @param route - the requested route
	 * @param httpReq
	 * @param httpResp
	 * @return true if route could be handled, false otherwise
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws Exception
	 */
	protected abstract boolean handleRequestedPath(String route, HttpServletRequest httpReq, XspHttpServletResponse httpResp) throws IllegalAccessException, InstantiationException, Exception;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean renderResponse(HttpServletRequest httpReq, XspHttpServletResponse httpResp) throws Exception {
		// An empty map is treated as a configuration error, not a miss, so it surfaces as a
		// VrhException instead of a 404 and delegates are not tried.
		if(this.routesMap.isEmpty()) {
			throw new VrhException("endpoint configuration error: empty path map");
		}
		// getPathInfo may be null when the request has no extra path; subclasses receive it as-is.
		String path = httpReq.getPathInfo();
		return handleRequestedPath(path, httpReq, httpResp);
	}
}
