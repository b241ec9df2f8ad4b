/*
 * Small client over java.net.http that prefixes each path with the host's /api base on its bound
 * port and signs in with Basic authentication. get and json send as JANE; object and list first
 * assert status 200, showing the body on failure, then parse with the commons JSON parser.
 * personId and newPerson build on these for tests that need a document id.
 */
package com.ralnovex.xapps.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonParser;
import com.ibm.xsp.webapp.XspHost;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Calls a host's endpoints over HTTP, as a user with Basic authentication.
 */
final class Http {

	static final String JSON = "application/json";
	/**
	 * One client is shared by every instance and test class.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private final String base;

	Http(XspHost host) {
		// Must be built after the host has started, since getPort reports the bound port.
		base = "http://localhost:" + host.getPort() + "/api";
	}

	HttpResponse<String> send(String method, String path, String user, String contentType, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (user != null) {
			// The password is a fixed word; only the user part counts when the host signs in.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes(StandardCharsets.UTF_8)));
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		// headers holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	HttpResponse<String> get(String path) throws Exception {
		return send("GET", path, ExampleApp.JANE, null, null);
	}

	HttpResponse<String> json(String method, String path, String body) throws Exception {
		return send(method, path, ExampleApp.JANE, JSON, body);
	}

	/**
	 * The JSON of a 200 answer: a Map for an object, a List for an array.
	 */
	static Object parse(HttpResponse<String> response) throws Exception {
		assertEquals(200, response.statusCode(), response.body());
		return JsonParser.fromJson(JsonJavaFactory.instanceEx, response.body());
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> object(HttpResponse<String> response) throws Exception {
		return (Map<String, Object>) parse(response);
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String path) throws Exception {
		return (List<Map<String, Object>>) parse(get(path));
	}

	static String constraint(String formula) {
		// URL-encodes the formula so quotes, equals signs and bars survive in the query string.
		return "$constraint=" + URLEncoder.encode(formula, StandardCharsets.UTF_8);
	}

	/**
	 * The id of the person of that name, found through the client constraint of /people.
	 */
	String personId(String name) throws Exception {
		// Takes the first match; a name with no match throws IndexOutOfBoundsException, and a name
		// holding a quote breaks the formula.
		return (String) list("/people?" + constraint("Name=\"" + name + "\"")).get(0).get("id");
	}

	/**
	 * Creates a person through POST /people and gives its id.
	 */
	String newPerson(String name) throws Exception {
		// Each new person gets tags "a;b" and an empty address besides the name.
		return (String) object(json("POST", "/people", "{\"name\":\"" + name + "\",\"tags\":\"a;b\",\"address\":{}}")).get("id");
	}
}
