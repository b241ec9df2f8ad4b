/*
 * Stand-in for the OpenLog logger of the XPages runtime, which is not to be had here: it writes
 * each logged throwable with its stack trace to the standard error log.
 */
package org.openntf.domino.xsp;

public class XspOpenLogUtil {

	public static void logError(Throwable throwable) {
		throwable.printStackTrace();
	}
}
