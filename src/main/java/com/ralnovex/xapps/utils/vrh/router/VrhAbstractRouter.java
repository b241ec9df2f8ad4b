package com.ralnovex.xapps.utils.vrh.router;

import com.ibm.xsp.webapp.XspHttpServletResponse;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;

import java.io.IOException;
import java.util.LinkedHashSet;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openntf.domino.xsp.XspOpenLogUtil;

/**
 * Router base class
 *
 */
public abstract class VrhAbstractRouter {
	
	LinkedHashSet<VrhAbstractRouter> delegatedRouters = new LinkedHashSet<VrhAbstractRouter>();
	
	/**
	 * adds a new router to a chain of routers
	 * 
	 * @param router
	 * @return
	 */
	public VrhAbstractRouter addRouter(VrhAbstractRouter router) {
		// Adding the same router instance twice has no effect; the set keeps its first position.
		this.delegatedRouters.add(router);
		return this;
	}
	
	/**
	 * delegates the request to the attached routers
	 * 
	 * @param httpReq
	 * @param httpResp
	 * @return
	 * @throws Exception
	 */
	protected boolean delegateRequest(HttpServletRequest httpReq, XspHttpServletResponse httpResp) throws Exception {
		
		// Iterates in insertion order (LinkedHashSet), so the first attached router that returns
		// true wins and later ones are never asked.
		for(VrhAbstractRouter router : delegatedRouters) {
			if(router.renderResponse(httpReq, httpResp)) {
				return true;
			}
		}
		return false;
				
	}
	
	/**
	 * renders the application's response
	 * 
	 * @param httpReq
	 * @param httpResp
	 * @return true if successful, false otherwise
	 * @throws Exception
	 */
	protected abstract boolean renderResponse(HttpServletRequest httpReq, XspHttpServletResponse httpResp) throws Exception;
	

	/**
	 * handler for managed bean's request processing
	 * 
	 */
	public void handleRequest() {
		try {
			FacesContext facesContext = FacesContext.getCurrentInstance();
			try {
				ExternalContext extCtx = facesContext.getExternalContext();
				HttpServletRequest httpReq = (HttpServletRequest) extCtx.getRequest();
				XspHttpServletResponse httpResp = (XspHttpServletResponse) extCtx.getResponse();

				try {
					// Short-circuit: attached routers are consulted only when this router's own
					// renderResponse returns false.
					boolean res = this.renderResponse(httpReq, httpResp) || this.delegateRequest(httpReq, httpResp);
					if(!res) {
						// Reached only when neither this router nor any delegate handled the path;
						// becomes a 404 via the catch below.
						throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "requested route'" + httpReq.getPathInfo() + "' could not be handled");
					}
				} catch (VrhException eVrb) {
					if(isXspOpenLogLoggingEnabled()) XspOpenLogUtil.logError(eVrb);
					renderError(httpResp, eVrb.getStatusCode(), eVrb.getMessage());
				} catch (Exception e) {
					if(isXspOpenLogLoggingEnabled()) XspOpenLogUtil.logError(e);
					// Any other exception maps to 500 with its message, which may be null.
					renderError(httpResp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				}
			} finally {
				// Runs even after an error page was sent, so JSF never renders its own view on top
				// of this response.
				facesContext.responseComplete();
			}
		} catch(Exception ex) {
			 //TODO do some real error handling here
			if(isXspOpenLogLoggingEnabled()) XspOpenLogUtil.logError(ex);
		}
	}
	
	/**
	 * Always true here; subclasses can override to stop logging to OpenLog.
	 */
	protected boolean isXspOpenLogLoggingEnabled() {
		return true;
	}
	
	/**
	 * renders a default HTML error page
	 */
	protected void renderError(HttpServletResponse httpResp, int status, String showMsg) {
		 try {
			 // Set before sendError so the container writes the error page as UTF-8.
			 httpResp.setCharacterEncoding("utf-8");
			 httpResp.sendError(status, showMsg);
		 } catch(IOException e) {
			 try {
				 // Fallback when the custom error cannot be sent; this call may also fail, which
				 // is only logged.
				 httpResp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "FAILED TO SEND CUSTOM ERROR");
				 if(isXspOpenLogLoggingEnabled()) XspOpenLogUtil.logError(e);
			} catch (IOException e1) {
				e1.printStackTrace();
				if(isXspOpenLogLoggingEnabled()) XspOpenLogUtil.logError(e1);
			}
		 }
	 }

}
