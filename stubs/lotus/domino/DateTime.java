/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a date item value, wrapping
 * a java.util.Date.
 */
package lotus.domino;

import java.util.Date;

public class DateTime implements Base {

	private final long time;

	public DateTime(Date date) {
		this.time = date.getTime();
	}

	public Date toJavaDate() {
		return new Date(time);
	}
}
