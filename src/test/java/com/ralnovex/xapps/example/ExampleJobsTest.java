/*
 * Starts the example app once on a free port and drives each endpoint over HTTP, as JANE unless a
 * test names another user. All tests share one host and its seeded data, so tests that write
 * create their own persons and look seeded ones up by name through a constraint search. The last
 * test skips HTTP: it seeds its own Database objects, binds a session to the test thread itself
 * and calls VrhBackendOperator.
 */
package com.ralnovex.xapps.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xsp.model.domino.DominoUtils;
import com.ibm.xsp.webapp.XspHost;
import com.ralnovex.xapps.utils.vrh.backend.VrhBackendOperator;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through the example's router and handlers in the host stand-in.
 */
class ExampleJobsTest {

	static XspHost host;
	static Http http;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 takes a free port; Http reads the bound one from the host.
		host = ExampleApp.start(0);
		http = new Http(host);
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	@Test
	void routingIgnoresCaseAndAnswersAnUnknownRouteWith404() throws Exception {
		// The route matches regardless of case; a path with no route answers 404.
		assertEquals(200, http.get("/PeOpLe").statusCode());
		assertEquals(404, http.get("/nowhere").statusCode());
	}

	@Test
	void handlerRunsTheHttpCycle() throws Exception {
		// PUT is not in the allowed methods, hence 405.
		assertEquals(405, http.json("PUT", "/people", "{}").statusCode());
		// No user means no Authorization header, so the host signs in "Anonymous" and the handler
		// answers 403.
		assertEquals(403, http.send("GET", "/people", null, null, null).statusCode());
		// The trailing arguments are header name and value pairs; a preflight from the allowed
		// origin gets 204 and the CORS headers.
		HttpResponse<String> options = http.send("OPTIONS", "/people", null, null, null, "Origin", "http://localhost:3000");
		assertEquals(204, options.statusCode());
		assertEquals("http://localhost:3000", options.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
		assertTrue(options.headers().firstValue("Access-Control-Allow-Methods").orElse("").contains("PATCH"));
		// HEAD answers 200 with an empty body.
		HttpResponse<String> head = http.send("HEAD", "/people", ExampleApp.JANE, null, null);
		assertEquals(200, head.statusCode());
		assertEquals("", head.body());
	}

	@Test
	void singleDocumentMapsEachConfiguredItem() throws Exception {
		String id = http.personId("Ada Lovelace");
		Map<String, Object> ada = http.object(http.get("/people?id=" + id));
		assertEquals("Ada Lovelace", ada.get("name"));
		assertEquals(List.of("math", "poetry"), ada.get("tags"));
		// The JSON parser gives numbers as Double, so the item value 3 reads as 3.0.
		assertEquals(3.0, ada.get("visits"));
		assertEquals("1815-12-10T00:00:00Z", ada.get("born"));
		assertEquals(Map.of("city", "London"), ada.get("address"));
		assertEquals("https://localhost/app.nsf/0/" + id + "?OpenDocument", ada.get("url"));
		// Seeded documents were saved directly, not through the handler, and report counter 0.
		assertEquals(0.0, ada.get("$concurrencyControlCounter"));
		assertEquals("unknown", http.object(http.get("/people?id=" + http.personId("Alan Turing"))).get("born"));
		// $attributes narrows the answer to the listed attributes, yet the counter is still
		// included.
		assertEquals(Map.of("name", "Ada Lovelace", "$concurrencyControlCounter", 0.0), http.object(http.get("/people?id=" + id + "&$attributes=name")));
	}

	@Test
	void collectionBySearchListsPeopleNarrowedByConstraint() throws Exception {
		List<Object> names = http.list("/people").stream().map(person -> person.get("name")).collect(Collectors.toList());
		assertTrue(names.containsAll(List.of("Ada Lovelace", "Alan Turing")), names.toString());
		// The constraint narrows the Person search to one match.
		assertEquals(1, http.list("/people?" + Http.constraint("Name=\"Alan Turing\"")).size());
		// a constraint that closes the parentheses around it cannot widen the search to tasks
		assertEquals(500, http.get("/people?" + Http.constraint("Name=\"x\") | (Form=\"Task\"")).statusCode());
	}

	@Test
	void collectionsByViewReadTheJsonColumnAndDocuments() throws Exception {
		// View order is kept: France comes before Italy.
		assertEquals(List.of("France", "Italy"), http.list("/countries?continent=Europe").stream().map(country -> country.get("name")).collect(Collectors.toList()));
		List<Map<String, Object>> tasks = http.list("/tasks?person=" + http.personId("Ada Lovelace"));
		assertEquals(1, tasks.size());
		assertEquals("Write the first program", tasks.get(0).get("title"));
		assertEquals(List.of(), http.list("/tasks?person=" + http.personId("Alan Turing")));
	}

	@Test
	void createStoresTheDocumentWithInitialValues() throws Exception {
		// tags is sent as one string to be split; address is sent as an object.
		Map<String, Object> created = http.object(http.json("POST", "/people", "{\"name\":\"Grace Hopper\",\"tags\":\"navy; cobol\",\"address\":{\"city\":\"New York\"}}"));
		assertEquals(List.of("navy", "cobol"), created.get("tags"));
		assertEquals(0.0, created.get("visits"));
		// A create starts the counter at 1.
		assertEquals(1.0, created.get("$concurrencyControlCounter"));
		Map<String, Object> found = http.object(http.get("/people?id=" + created.get("id")));
		assertEquals("Grace Hopper", found.get("name"));
		assertEquals(Map.of("city", "New York"), found.get("address"));
	}

	@Test
	void updateChangesOnlyTheSentAttributesAndRaisesTheCounter() throws Exception {
		String id = http.newPerson("Edsger Dijkstra");
		// The counter sent must equal the stored one (1 after create); the update raises it to 2
		// and leaves unsent attributes as they were.
		Map<String, Object> updated = http.object(http.json("PATCH", "/people?id=" + id, "{\"visits\":5,\"$concurrencyControlCounter\":1}"));
		assertEquals(5.0, updated.get("visits"));
		assertEquals(2.0, updated.get("$concurrencyControlCounter"));
		assertEquals("Edsger Dijkstra", http.object(http.get("/people?id=" + id)).get("name"));
	}

	@Test
	void deleteRemovesAPersonWithoutTasksOnly() throws Exception {
		String id = http.newPerson("Barbara Liskov");
		// A person without tasks deletes with 204 and is then not found; a person with a task
		// gives 422.
		assertEquals(204, http.send("DELETE", "/people?id=" + id, ExampleApp.JANE, null, null).statusCode());
		assertEquals(404, http.get("/people?id=" + id).statusCode());
		assertEquals(422, http.send("DELETE", "/people?id=" + http.personId("Ada Lovelace"), ExampleApp.JANE, null, null).statusCode());
	}

	@Test
	void profileDocumentIsReadAndPatched() throws Exception {
		assertEquals("light", http.object(http.get("/settings")).get("theme"));
		// PATCH answers with the updated profile, and the next GET shows both items.
		assertEquals("dark", http.object(http.json("PATCH", "/settings", "{\"theme\":\"dark\"}")).get("theme"));
		assertEquals(Map.of("theme", "dark", "pageSize", 20.0), http.object(http.get("/settings")));
	}

	@Test
	void currentUserAttributesComeFromTheSessionAndNamesNsf() throws Exception {
		// Abbreviated and common names come from JOHN's canonical name; email and photo URL from
		// his names.nsf entry.
		assertEquals(Map.of("abbreviatedName", "John Smith/Acme", "canonicalName", ExampleApp.JOHN, "commonName", "John Smith",
				"email", "john.smith@acme.example", "photoUrl", "https://acme.example/photos/john.png"),
				http.object(http.send("GET", "/me", ExampleApp.JOHN, null, null)));
		// A user with no names.nsf entry gets an empty email instead of an error.
		assertEquals("", http.object(http.send("GET", "/me", "CN=Ann Other/O=Acme", null, null)).get("email"));
	}

	@Test
	void backendOperatorCreatesUpdatesAndDeletesWithoutHttp() throws Exception {
		// No host request binds a session here, so the test binds one for JANE on its own thread.
		Database app = new Database("localhost", "app.nsf");
		ExampleApp.setUpData(app, new Database("localhost", "names.nsf"));
		DominoUtils.setCurrentSession(new Session(ExampleApp.JANE, app));
		try {
			String id = (String) VrhBackendOperator.createResourceItem(ExampleApp.PeopleHandler.class, Map.of(),
					Map.of("name", "Niklaus Wirth", "tags", "pascal", "address", Map.of())).get("id");
			Map<String, String[]> byId = Map.of("id", new String[] { id });
			// Counter 1 is the value the create left, so the update is accepted.
			VrhBackendOperator.updateResourceItem(ExampleApp.PeopleHandler.class, byId, Map.of("visits", 7, "$concurrencyControlCounter", 1));
			assertEquals(7, app.getDocumentByUNID(id).getItemValueInteger("Visits"));
			VrhBackendOperator.deleteResourceItem(ExampleApp.PeopleHandler.class, byId);
			// The deleted UNID no longer resolves, and getDocumentByUNID throws.
			assertThrows(NotesException.class, () -> app.getDocumentByUNID(id));
		} finally {
			// Unbinds the session so later code on this thread does not find it.
			DominoUtils.setCurrentSession(null);
		}
	}
}
