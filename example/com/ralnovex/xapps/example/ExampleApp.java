/*
 * Builds two in-memory Domino databases, fills them with sample Person, Task, Country and Settings
 * data, and serves them as JSON resources under the host's /api path. start creates the databases,
 * seeds them through setUpData, maps five paths to handler classes on one router, and hands the
 * router's handleRequest to the host, with app as each session's current database and names as
 * another database the session finds. Each nested handler only fills the config passed to
 * provideConfig: form name, allowed methods, view, and which JSON attribute comes from which item
 * or derived value. main only picks the port and blocks; the tests call start and setUpData
 * directly.
 */
package com.ralnovex.xapps.example;

import com.ibm.xsp.webapp.XspHost;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfig;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigFactory;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigValueType;
import com.ralnovex.xapps.utils.vrh.configs.VrhJsonViewConfig;
import com.ralnovex.xapps.utils.vrh.configs.VrhResourceHandlerConfig;
import com.ralnovex.xapps.utils.vrh.handler.VrhDominoNotesDocumentHandler;
import com.ralnovex.xapps.utils.vrh.handler.VrhDominoProfileDocumentHandler;
import com.ralnovex.xapps.utils.vrh.handler.VrhHttpHandler;
import com.ralnovex.xapps.utils.vrh.relations.VrhViewRelation;
import com.ralnovex.xapps.utils.vrh.router.VrhSimpleRouter;

import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.NotesException;

/**
 * Example: serves the library's endpoints under http://localhost:PORT/api/ from an in-memory
 * app.nsf and names.nsf, through the XPages host stand-in. The port comes from the system property
 * "port" or the environment variable PORT (default 8080; 0 takes a free port).
 */
public class ExampleApp {

	/**
	 * Canonical Notes names that clients send as the user part of Basic authentication; the host
	 * takes that part as the user name without checking any password.
	 */
	public static final String JANE = "CN=Jane Doe/O=Acme";
	public static final String JOHN = "CN=John Smith/O=Acme";

	public static void main(String[] args) throws Exception {
		// The system property "port" wins over the environment variable PORT, which wins over
		// 8080; a non-numeric value makes parseInt throw before anything starts.
		XspHost host = start(Integer.parseInt(System.getProperty("port", System.getenv().getOrDefault("PORT", "8080"))));
		// getPort reports the port actually bound, so with port 0 the printed address shows the
		// free port that was taken.
		System.out.println("serving http://localhost:" + host.getPort() + "/api/");
		// Blocks main until the server stops, which keeps the process alive.
		host.join();
	}

	public static XspHost start(int port) throws Exception {
		Database app = new Database("localhost", "app.nsf");
		Database names = new Database("localhost", "names.nsf");
		// Seeding happens before the host starts, so the very first request already finds the
		// views and documents.
		setUpData(app, names);
		VrhSimpleRouter<VrhHttpHandler> router = new VrhSimpleRouter<VrhHttpHandler>();
		// Routes map to handler classes, not instances; ExampleJobsTest expects "/PeOpLe" to reach
		// /people and an unknown path to get 404.
		router.addRoute("/people", PeopleHandler.class).addRoute("/tasks", TasksHandler.class).addRoute("/countries", CountriesHandler.class)
				.addRoute("/settings", SettingsHandler.class).addRoute("/me", MeHandler.class);
		// The router method reference is the Runnable the host runs once per request, after
		// binding that user's session and a FacesContext to the thread; names is passed so
		// MeHandler can look users up.
		return new XspHost(port, "/api/*", router::handleRequest, app, names).start();
	}

	/**
	 * Saves a new document with the given item names and values.
	 */
	static Document save(Database database, Object... itemsAndValues) throws NotesException {
		// itemsAndValues must alternate item name and value: save(app, "Form", "Person") writes
		// one item Form=Person, an odd count throws ArrayIndexOutOfBoundsException at i + 1, and a
		// non-String name throws ClassCastException.
		Document document = database.createDocument();
		for (int i = 0; i < itemsAndValues.length; i += 2) {
			document.replaceItemValue((String) itemsAndValues[i], itemsAndValues[i + 1]);
		}
		document.save(true);
		return document;
	}

	static void setUpData(Database app, Database names) throws NotesException {
		// Selects the Task documents with PersonId as the column that TasksHandler keys on and
		// that PeopleHandler's relation checks before a delete.
		app.createView("(TasksByPerson)", "Form=\"Task\"", "PersonId");
		// Continent is the column a continent key matches; Json is column 1, the one
		// CountriesHandler reads.
		app.createView("(CountriesJson)", "Form=\"Country\"", "Continent", "Json");
		// This person gets a multi-value Tags vector and a Born item; its UNID is kept so the task
		// below can point to it.
		Document ada = save(app, "Form", "Person", "Name", "Ada Lovelace", "Tags", new Vector<Object>(java.util.List.of("math", "poetry")),
				"Visits", 3, "Address", "{\"city\":\"London\"}", "Born", new DateTime(Date.from(Instant.parse("1815-12-10T00:00:00Z"))));
		// Tags here is a single string and there is no Born item, so the "born" attribute falls
		// back to "unknown" for this person.
		save(app, "Form", "Person", "Name", "Alan Turing", "Tags", "logic", "Visits", 1, "Address", "{\"city\":\"Wilmslow\"}");
		// PersonId holds the first person's UNID, which links the task to it for /tasks?person=
		// and for the delete check.
		save(app, "Form", "Task", "Title", "Write the first program", "PersonId", ada.getUniversalID());
		// Two Europe countries and one Asia; the tests expect /countries?continent=Europe to give
		// France, then Italy.
		save(app, "Form", "Country", "Continent", "Europe", "Json", "{\"name\":\"France\",\"capital\":\"Paris\"}");
		save(app, "Form", "Country", "Continent", "Europe", "Json", "{\"name\":\"Italy\",\"capital\":\"Rome\"}");
		save(app, "Form", "Country", "Continent", "Asia", "Json", "{\"name\":\"Japan\",\"capital\":\"Tokyo\"}");
		// A null key asks for the database-wide profile document of that name, which
		// SettingsHandler reads and patches.
		Document settings = app.getProfileDocument("Settings", null);
		settings.replaceItemValue("Theme", "light");
		settings.replaceItemValue("PageSize", 20);
		settings.save(true);
		// FullName holds the abbreviated name; the /me test expects email and photo URL for a user
		// listed here and an empty email for one who is not.
		names.createView("($VIMPeople)", "Form=\"Person\"", "FullName");
		save(names, "Form", "Person", "FullName", "Jane Doe/Acme", "InternetAddress", "jane.doe@acme.example", "photoUrl", "https://acme.example/photos/jane.png");
		save(names, "Form", "Person", "FullName", "John Smith/Acme", "InternetAddress", "john.smith@acme.example", "photoUrl", "https://acme.example/photos/john.png");
	}

	/**
	 * /people: the Person documents, found by search or by id.
	 */
	public static class PeopleHandler extends VrhDominoNotesDocumentHandler {
		/**
		 * For /people, the handler searches Person documents or loads one by id, with concurrency
		 * control and a task check before deletes.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameterMap) throws Exception {
			// Limits the handler to Person documents: the tests expect a Task's UNID to give 400.
			config.setFormName("Person");
			// PUT is left out, so ExampleJobsTest expects 405 for it.
			config.setAllowedMethods("GET, HEAD, POST, PATCH, DELETE, OPTIONS");
			// Only a preflight from this origin gets the Access-Control-Allow-Origin header echoed
			// back, with PATCH among the allowed methods.
			config.getAllowedOriginsForAccessControl().add("http://localhost:3000");
			// Concurrency control adds $concurrencyControlCounter to each answer (0 on seeded
			// documents, 1 after a create, one more per accepted update); the relation makes
			// deleting a person the view still lists tasks for answer 422.
			config.withConcurrencyControl().addRelation(new VrhViewRelation(getDatabase(), "(TasksByPerson)"));
			Map<String, VrhAttributeConfig> attributes = config.getAttributeConfigs();
			attributes.put("id", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_UNID));
			attributes.put("name", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Name"));
			// On write the text is split on ";" and trimmed: "navy; cobol" is stored as two
			// values, and read back as the array [navy, cobol].
			attributes.put("tags", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Tags").asMultiValue(";"));
			// A created document without visits gets 0.
			attributes.put("visits", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Visits").withInitialValue(Optional.of(0)));
			// The item holds JSON text, so clients read and send a nested object, not a string.
			attributes.put("address", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Address").withStructuredContent(true));
			// "unknown" is served when the Born item is missing; asIgnoreOnWrite keeps clients
			// from setting it through POST or PATCH.
			attributes.put("born", VrhAttributeConfigFactory.createAttributeConfig(Optional.of("unknown")).fromItem("Born").asIgnoreOnWrite());
			// Has no item behind it; the value is built from the database path and the document's
			// UNID.
			attributes.put("url", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_HTTPURL));
			return config;
		}
	}

	/**
	 * /tasks: the Task documents through the view (TasksByPerson), keyed by the parameter person.
	 */
	public static class TasksHandler extends VrhDominoNotesDocumentHandler {
		/**
		 * Task documents come through the view rather than a search, so the person parameter picks
		 * the entries.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameterMap) throws Exception {
			config.setFormName("Task");
			config.setAllowedMethods("GET, POST");
			// asDocumentCollection opens each view entry's document and maps it through the
			// attributes below, unlike CountriesHandler, which reads a column.
			VrhJsonViewConfig view = new VrhJsonViewConfig("(TasksByPerson)").asDocumentCollection();
			String person = getRequestParameterValue(parameterMap, "person");
			// An empty person value lists the whole view; otherwise only entries whose PersonId
			// equals it, so a person without tasks gets an empty array.
			config.setJsonViewConfig(person.isEmpty() ? view : view.withKey(person));
			config.getAttributeConfigs().put("id", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_UNID));
			config.getAttributeConfigs().put("title", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Title"));
			config.getAttributeConfigs().put("person", VrhAttributeConfigFactory.createAttributeConfig().fromItem("PersonId"));
			return config;
		}
	}

	/**
	 * /countries: the JSON column of the view (CountriesJson), keyed by the parameter continent.
	 */
	public static class CountriesHandler extends VrhDominoNotesDocumentHandler {
		/**
		 * Sets no form name and no attributes: each answer element is the parsed JSON text of view
		 * column 1, so its fields are whatever that text holds.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameterMap) throws Exception {
			VrhJsonViewConfig view = new VrhJsonViewConfig("(CountriesJson)", 1);
			String continent = getRequestParameterValue(parameterMap, "continent");
			// Same rule as TasksHandler: an empty continent lists every country, otherwise only
			// that continent's.
			config.setJsonViewConfig(continent.isEmpty() ? view : view.withKey(continent));
			return config;
		}
	}

	/**
	 * /settings: the profile document of form Settings.
	 */
	public static class SettingsHandler extends VrhDominoProfileDocumentHandler {
		/**
		 * Reads and patches the one Settings profile document; only GET and PATCH are allowed, so
		 * nothing can be created or deleted here.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameterMap) throws Exception {
			config.setFormName("Settings");
			config.setAllowedMethods("GET, PATCH");
			config.getAttributeConfigs().put("theme", VrhAttributeConfigFactory.createAttributeConfig().fromItem("Theme"));
			config.getAttributeConfigs().put("pageSize", VrhAttributeConfigFactory.createAttributeConfig().fromItem("PageSize"));
			return config;
		}
	}

	/**
	 * /me: the current user, from the session and names.nsf; no document.
	 */
	public static class MeHandler extends VrhDominoNotesDocumentHandler {
		/**
		 * Resourceless means no document is loaded: every attribute is derived from the signed-in
		 * user, and email and photo URL from that user's entry in names.nsf.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameterMap) throws Exception {
			config.setResourceless(true);
			Map<String, VrhAttributeConfig> attributes = config.getAttributeConfigs();
			attributes.put("abbreviatedName", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_USERABBREVIATEDNAME));
			attributes.put("canonicalName", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_USERCANONICALNAME));
			attributes.put("commonName", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_USERCOMMONNAME));
			attributes.put("email", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_USEREMAIL));
			attributes.put("photoUrl", new VrhAttributeConfig(VrhAttributeConfigValueType.MAVT_USERPHOTOURL));
			return config;
		}
	}
}
