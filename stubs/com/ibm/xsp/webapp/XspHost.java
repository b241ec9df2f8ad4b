/*
 * Stand-in for the XPages runtime on a Domino server, which is not to be had here: a small Jetty
 * host on localhost. For every request under its path it does what the runtime does before a
 * bean's handleRequest(): it signs the user in, binds a Domino session for that user to the
 * thread, makes a FacesContext current, and then calls the bean.
 *
 * The sign-in is a plain stand-in: the user part of a Basic Authorization header is taken as the
 * Notes user name without any password check; without the header the user is "Anonymous".
 */
package com.ibm.xsp.webapp;

import com.ibm.xsp.model.domino.DominoUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.Database;
import lotus.domino.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class XspHost {

	private final Server server;

	/**
	 * @param port the port on localhost, 0 for a free one
	 * @param pathSpec the servlet path, e.g. "/api/*"
	 * @param bean what the page calls for each request, e.g. a router's handleRequest
	 * @param currentDatabase the current database of each session
	 * @param otherDatabases the other databases that a session finds
	 */
	public XspHost(int port, String pathSpec, Runnable bean, Database currentDatabase, Database... otherDatabases) {
		server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) {
				String user = userName(request.getHeader("Authorization"));
				DominoUtils.setCurrentSession(new Session(user, currentDatabase, otherDatabases));
				FacesContext facesContext = new RequestFacesContext(new HttpServletRequestWrapper(request) {
					@Override
					public String getRemoteUser() {
						return user;
					}
				}, new XspHttpServletResponse(response));
				try {
					bean.run();
				} finally {
					facesContext.release();
					DominoUtils.setCurrentSession(null);
				}
			}
		}), pathSpec);
		server.setHandler(context);
	}

	private static String userName(String authorization) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return "Anonymous";
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		return credentials.split(":", 2)[0];
	}

	public XspHost start() throws Exception {
		server.start();
		return this;
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void join() throws InterruptedException {
		server.join();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * The FacesContext of one request: its ExternalContext gives the request and the response.
	 */
	private static class RequestFacesContext extends FacesContextWrapper {

		private final ExternalContext externalContext;

		RequestFacesContext(HttpServletRequest request, HttpServletResponse response) {
			externalContext = new ExternalContextWrapper() {
				@Override
				public Object getRequest() {
					return request;
				}

				@Override
				public Object getResponse() {
					return response;
				}
			};
			setCurrentInstance(this);
		}

		@Override
		public ExternalContext getExternalContext() {
			return externalContext;
		}

		/**
		 * Empty in this stub. A real FacesContext records here that the response is complete, so
		 * JSF skips the remaining lifecycle phases.
		 */
		@Override
		public void responseComplete() {
		}

		@Override
		public void release() {
			setCurrentInstance(null);
		}
	}
}
