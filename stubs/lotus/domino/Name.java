/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a user name, parsed from its
 * canonical form, e.g. "CN=Jane Doe/OU=Sales/O=Acme"; a flat name such as "Anonymous" stays as it
 * is.
 */
package lotus.domino;

public class Name implements Base {

	private final String[] parts;

	Name(String name) {
		parts = name.split("/");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].substring(parts[i].indexOf('=') + 1);
		}
	}

	/**
	 * "CN=Jane Doe/OU=Sales/O=Acme" gives "Jane Doe/Sales/Acme".
	 */
	public String getAbbreviated() {
		return String.join("/", parts);
	}

	/**
	 * "CN=Jane Doe/OU=Sales/O=Acme" gives "Jane Doe".
	 */
	public String getCommon() {
		return parts[0];
	}
}
