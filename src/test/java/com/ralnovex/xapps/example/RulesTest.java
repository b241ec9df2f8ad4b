/*
 * Checks the rules and error answers behind the example's endpoints on a host of its own, whose
 * /people handler switches single settings on by request parameter. Routers are chained so /echo
 * and unknown paths reach added routers. A few tests read APP directly to see what was or was not
 * stored.
 */
package com.ralnovex.xapps.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xsp.webapp.XspHost;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigFactory;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigValueType;
import com.ralnovex.xapps.utils.vrh.configs.VrhResourceHandlerConfig;
import com.ralnovex.xapps.utils.vrh.handler.VrhHttpHandler;
import com.ralnovex.xapps.utils.vrh.router.VrhSimpleRouter;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lotus.domino.Database;
import lotus.domino.Document;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on, through handlers of the test's own that tune the
 * example's /people handler by request parameters.
 */
class RulesTest {

	/**
	 * The host's current database; tests read it directly to check stored items.
	 */
	static final Database APP = new Database("localhost", "app.nsf");
	static XspHost host;
	static Http http;
	static String adaId;

	/**
	 * /people tuned: each parameter switches one config on; John is never allowed; the parameter
	 * deny makes isAllowedRequest deny.
	 */
	public static class TunedHandler extends ExampleApp.PeopleHandler {
		/**
		 * Calls the example's config first, then overrides it per parameter; only a parameter's
		 * presence counts, so "?simulate" without a value switches simulation on.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameters) throws Exception {
			super.provideConfig(config, parameters);
			config.setSimulate(parameters.containsKey("simulate"));
			config.setDumpPayload(parameters.containsKey("dump"));
			// Normally last save wins; with conflict, a document changed since loading makes the
			// save fail with 409.
			config.setLastWins(!parameters.containsKey("conflict"));
			// max caps collections at one document; otherwise the default cap stays.
			config.setMaxDocuments(parameters.containsKey("max") ? 1 : config.getMaxDocuments());
			if (parameters.containsKey("extra")) {
				// Adds attributes with no item source or with the ITEM type: reading a document
				// without a rank item gives 500 "expected item rank", while nickname and aliases
				// alone read as "" and an empty array.
				config.getAttributeConfigs().put("nickname", VrhAttributeConfigFactory.createAttributeConfig());
				config.getAttributeConfigs().put("aliases", VrhAttributeConfigFactory.createAttributeConfig().asMultiValue());
				config.getAttributeConfigs().put("rank", VrhAttributeConfigFactory.createAttributeConfig(VrhAttributeConfigValueType.ITEM));
			}
			return config;
		}

		@Override
		protected boolean isAllowedRemoteUser(String remoteUser) {
			// Turns JOHN away with 403 "Access not allowed for user".
			return !remoteUser.equals(ExampleApp.JOHN);
		}

		@Override
		protected String isAllowedRequest(HttpServletRequest request) {
			// An empty string allows the request; any other string denies it with 403 and becomes
			// the message, which the handler escapes before the host escapes it once more.
			return request.getParameter("deny") == null ? "" : "<b>no</b> & never";
		}

		/**
		 * With conflict, another copy of the document is saved first, so this save finds it changed.
		 */
		@Override
		protected void onBeforeSave(Document document, boolean isNewDocument, Map<String, String[]> parameters, Map<String, ?> payload) throws Exception {
			// Loads and saves a second copy of the same document, so the handler's own save then
			// finds it changed.
			if (parameters.containsKey("conflict")) {
				getDatabase().getDocumentByUNID(document.getUniversalID()).save(true);
			}
		}
	}

	/**
	 * Answers what getRequestPayload gave for a form-encoded PATCH.
	 */
	public static class EchoHandler extends VrhHttpHandler {
		/**
		 * Allows only PATCH and expects a form-encoded body.
		 */
		@Override
		protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig config, Map<String, String[]> parameters) {
			config.setAllowedMethods("PATCH");
			config.setRequestContentType("application/x-www-form-urlencoded");
			return config;
		}

		@Override
		protected String doPatch(HttpServletRequest request) throws Exception {
			// Each value is a String[]; values are joined with "|" and pairs sorted, so
			// "b=x=y%26z&a=1&c" gives "a=1&b=x=y&z&c=": split at the first "=", %26 decoded, and a
			// bare key gets an empty value.
			return getRequestPayload(request).entrySet().stream().map(entry -> entry.getKey() + "=" + String.join("|", (String[]) entry.getValue()))
					.sorted().collect(Collectors.joining("&"));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Seeds APP before the host starts, so adaId can be looked up right after.
		ExampleApp.setUpData(APP, new Database("localhost", "names.nsf"));
		VrhSimpleRouter<VrhHttpHandler> router = new VrhSimpleRouter<VrhHttpHandler>();
		VrhSimpleRouter<VrhHttpHandler> echo = new VrhSimpleRouter<VrhHttpHandler>();
		router.addRoute("/people", TunedHandler.class).addRoute("/countries", ExampleApp.CountriesHandler.class);
		echo.addRoute("/echo", EchoHandler.class);
		// an empty router behind the echo router: every path that neither knows reaches it
		router.addRouter(echo).addRouter(new VrhSimpleRouter<VrhHttpHandler>());
		// Only APP is passed, so sessions here find no names.nsf.
		host = new XspHost(0, "/api/*", router::handleRequest, APP).start();
		http = new Http(host);
		adaId = http.personId("Ada Lovelace");
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	private static int status(String method, String path, String body) throws Exception {
		return http.json(method, path, body).statusCode();
	}

	@Test
	void accessDeniedByUserOrRequestGives403WithTheEscapedMessage() throws Exception {
		HttpResponse<String> user = http.send("GET", "/people", ExampleApp.JOHN, null, null);
		assertEquals(403, user.statusCode());
		assertTrue(user.body().contains("Access not allowed for user"), user.body());
		HttpResponse<String> request = http.get("/people?deny");
		assertEquals(403, request.statusCode());
		// the host's error page escapes once more what the handler escaped
		assertTrue(request.body().contains("Access not allowed: &amp;lt;b&amp;gt;no&amp;lt;/b&amp;gt; &amp;amp; never"), request.body());
	}

	@Test
	void payloadNeedsTheContentTypeAndContentAndReadsFormData() throws Exception {
		// A wrong content type, a missing one and an empty object each give 422.
		assertEquals(422, http.send("POST", "/people", ExampleApp.JANE, "text/plain", "{\"name\":\"x\"}").statusCode());
		assertEquals(422, http.send("POST", "/people", ExampleApp.JANE, null, "{\"name\":\"x\"}").statusCode());
		assertEquals(422, status("POST", "/people", "{}"));
		HttpResponse<String> echo = http.send("PATCH", "/echo", ExampleApp.JANE, "application/x-www-form-urlencoded", "b=x=y%26z&a=1&c");
		assertEquals("a=1&b=x=y&z&c=", echo.body());
	}

	@Test
	void readingFallsBackToDefaultsAndRefusesWrongIds() throws Exception {
		HttpResponse<String> expected = http.get("/people?extra&id=" + adaId);
		assertEquals(500, expected.statusCode());
		assertTrue(expected.body().contains("expected item rank"), expected.body());
		Map<String, Object> ada = http.object(http.get("/people?extra&id=" + adaId + "&$attributes=nickname,aliases"));
		assertEquals("", ada.get("nickname"));
		assertEquals(List.of(), ada.get("aliases"));
		// A well-formed but unknown UNID gives 404; an empty id and a Task's UNID give 400.
		assertEquals(404, http.get("/people?id=0123456789ABCDEF0123456789ABCDEF").statusCode());
		assertEquals(400, http.get("/people?id=").statusCode());
		String taskId = APP.search("Form=\"Task\"").getFirstDocument().getUniversalID();
		assertEquals(400, http.get("/people?id=" + taskId).statusCode());
	}

	@Test
	void writingChecksValuesAndTheCounter() throws Exception {
		// A POST without name gives 422.
		assertEquals(422, status("POST", "/people", "{\"tags\":\"x\",\"address\":{}}"));
		String id = http.newPerson("Frances Allen");
		// An array for the single-value name and a string for the multi-value aliases give 500; a
		// missing counter gives 400, a stale one 409, and a conflicting save 409.
		assertEquals(500, status("PATCH", "/people?id=" + id, "{\"name\":[\"a\",\"b\"],\"$concurrencyControlCounter\":1}"));
		assertEquals(500, status("PATCH", "/people?extra&id=" + id, "{\"aliases\":\"a\",\"$concurrencyControlCounter\":1}"));
		assertEquals(400, status("PATCH", "/people?id=" + id, "{\"visits\":1}"));
		assertEquals(409, status("PATCH", "/people?id=" + id, "{\"visits\":1,\"$concurrencyControlCounter\":0}"));
		assertEquals(409, status("PATCH", "/people?conflict&id=" + id, "{\"visits\":1,\"$concurrencyControlCounter\":1}"));
		// Still 1, so none of the failed PATCHes stored anything.
		assertEquals(1.0, http.object(http.get("/people?id=" + id)).get("$concurrencyControlCounter"));
	}

	@Test
	void collectionsAreCappedAndViewEndpointsRefuseConstraints() throws Exception {
		// Without max the search finds at least two persons.
		assertEquals(1, http.list("/people?max").size());
		// A view endpoint refuses a client constraint with 422.
		assertEquals(422, http.get("/countries?" + Http.constraint("Form=\"Country\"")).statusCode());
	}

	@Test
	void simulationStoresNothingAndDumpingStoresTheRawBody() throws Exception {
		// Simulation answers as if created, but the returned id is not stored.
		Map<String, Object> simulated = http.object(http.json("POST", "/people?simulate", "{\"name\":\"Sim\",\"tags\":\"a\",\"address\":{}}"));
		assertEquals("Sim", simulated.get("name"));
		assertEquals(404, http.get("/people?id=" + simulated.get("id")).statusCode());
		String body = "{\"name\":\"Dumped\",\"tags\":\"a\",\"address\":{}}";
		String id = (String) http.object(http.json("POST", "/people?dump", body)).get("id");
		// The raw request body is stored verbatim in the $payload item.
		assertEquals(body, APP.getDocumentByUNID(id).getItemValueString("$payload"));
	}

	@Test
	void emptyRouteMapIsAnErrorAndAddedRoutersAnswerWhatTheFirstDoesNot() throws Exception {
		// Unlike the example's 404, a path no route knows reaches the empty router and gives 500.
		assertEquals(500, http.get("/nowhere").statusCode());
		assertEquals(200, http.send("PATCH", "/echo", ExampleApp.JANE, "application/x-www-form-urlencoded", "a=1").statusCode());
	}
}
