/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): the session of one user over
 * a set of databases, the first being the current one.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session implements Base {

	private final String effectiveUserName;
	private final List<Database> databases;

	public Session(String effectiveUserName, Database currentDatabase, Database... otherDatabases) {
		this.effectiveUserName = effectiveUserName;
		this.databases = new ArrayList<Database>(Arrays.asList(otherDatabases));
		this.databases.add(0, currentDatabase);
	}

	public Name createName(String name) throws NotesException {
		return new Name(name);
	}

	public Database getCurrentDatabase() throws NotesException {
		return databases.get(0);
	}

	/**
	 * Finds a database of this session by its file path; null for an unknown one.
	 */
	public Database getDatabase(String server, String path) throws NotesException {
		// The server argument is ignored here, unlike Domino; only the file path is matched,
		// ignoring case.
		for (Database database : databases) {
			if (database.filePath.equalsIgnoreCase(path)) {
				return database;
			}
		}
		return null;
	}

	public Database getDatabase(String server, String path, boolean createOnFail) throws NotesException {
		return getDatabase(server, path);
	}

	public String getEffectiveUserName() throws NotesException {
		return effectiveUserName;
	}
}
