/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): a database that keeps its
 * saved documents, profile documents and views in memory. Every lookup hands out its own copy of
 * a saved document.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Database implements Base {

	final String server;
	final String filePath;
	private final String replicaId = newUniversalId().substring(0, 16);
	final Map<String, Document> documents = new LinkedHashMap<String, Document>();
	final Map<String, Document> profiles = new HashMap<String, Document>();
	private final Map<String, View> views = new HashMap<String, View>();
	private boolean open = false;

	public Database(String server, String filePath) {
		this.server = server;
		this.filePath = filePath;
	}

	static String newUniversalId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public Document createDocument() throws NotesException {
		return new Document(this, newUniversalId(), null);
	}

	/**
	 * Sets up a view: its rows are the saved documents that the selection formula picks, its
	 * columns show the named items.
	 */
	public View createView(String name, String selectionFormula, String... columnItemNames) throws NotesException {
		View view = new View(this, Formula.parse(selectionFormula), columnItemNames);
		views.put(name.toLowerCase(), view);
		return view;
	}

	public Document getDocumentByUNID(String unid) throws NotesException {
		Document saved = documents.get(String.valueOf(unid).toUpperCase());
		if (saved == null) {
			throw new NotesException("Invalid universal id: " + unid);
		}
		return saved.copy();
	}

	public String getFileName() throws NotesException {
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * The saved profile document of that form and key, else a new one.
	 */
	public Document getProfileDocument(String form, String key) throws NotesException {
		String profileKey = form.toLowerCase() + "/" + (key == null ? "" : key.toLowerCase());
		Document saved = profiles.get(profileKey);
		return saved != null ? saved.copy() : new Document(this, newUniversalId(), profileKey);
	}

	public String getReplicaID() throws NotesException {
		return replicaId;
	}

	public View getView(String name) throws NotesException {
		return views.get(name.toLowerCase());
	}

	public boolean isOpen() throws NotesException {
		return open;
	}

	public boolean open() throws NotesException {
		open = true;
		return true;
	}

	/**
	 * The saved documents (profiles aside) that a formula of the supported subset picks.
	 */
	public DocumentCollection search(String formula) throws NotesException {
		return new DocumentCollection(select(Formula.parse(formula)));
	}

	List<Document> select(Predicate<Document> selection) {
		List<Document> result = new ArrayList<Document>();
		for (Document document : documents.values()) {
			if (selection.test(document)) {
				result.add(document.copy());
			}
		}
		return result;
	}
}
