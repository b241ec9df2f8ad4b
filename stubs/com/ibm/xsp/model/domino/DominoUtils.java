/*
 * Stand-in for the XPages runtime's Domino utilities: holds the lotus.domino.Session of the
 * current request's thread, which the host stand-in (or a test) binds.
 */
package com.ibm.xsp.model.domino;

import lotus.domino.Session;

public class DominoUtils {

	private static final ThreadLocal<Session> CURRENT_SESSION = new ThreadLocal<Session>();

	public static Session getCurrentSession() {
		return CURRENT_SESSION.get();
	}

	/**
	 * Binds the session to this thread; null unbinds it.
	 */
	public static void setCurrentSession(Session session) {
		if (session == null) {
			CURRENT_SESSION.remove();
		} else {
			CURRENT_SESSION.set(session);
		}
	}
}
