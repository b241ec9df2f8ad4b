package com.ralnovex.xapps.utils.vrh.handler;

import com.ibm.commons.util.io.json.JsonException;
import com.ralnovex.xapps.utils.vrh.configs.VrhResourceHandlerConfig;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrhEncoder;
import com.ralnovex.xapps.utils.vrh.helpers.VrhJsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openntf.domino.xsp.XspOpenLogUtil;

/**
 * Base handler for one REST resource: subclasses override doGet/doPut/doPost/doPatch/doDelete and
 * the config and access hooks, and renderResponse drives the order of all steps.
 */
public class VrhHttpHandler implements VrhRenderable {

	/**
	 * This status code (422) to indicate that the server understands the content type of the request entity but was unable to process the contained
	 * instructions.
	 */
	public static final int SC_UNPROCESSABLE_CONTENT = 422;

	protected VrhResourceHandlerConfig config = new VrhResourceHandlerConfig();

	/**
	 * captured payload (JSON), only valid when hasCapturedPayload is true
	 */
	private Map<String, ?> capturedPayload = null;

	/**
	 * raw data of captured payload (e.g. JSON)
	 */
	protected String capturedPayloadRaw = "";

	/**
	 * is true when payload was captured already.
	 */
	boolean hasCapturedPayload = false;


	/**
	 * captures and returns the payload from the request body, depending on the "content type".
	 * <p>
	 * see <code>configRequestContentType()</code>
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Map with payload data.
	 * @throws VrhException
	 *             EXC
	 * @throws JsonException
	 *             EXC
	 * @throws IOException
	 *             EXC
	 */
	private Map<String, ?> capturePayloadFromBody(HttpServletRequest request) throws VrhException, JsonException, IOException {

		String expectedContentType = configRequestContentType();
		String requestContentType = request.getContentType();

		if ((requestContentType == null) || requestContentType.isEmpty()) {

			throw new VrhException(SC_UNPROCESSABLE_CONTENT, "request content type was not given");
		}

		// Parameters after the first ';' are dropped, so "application/json; charset=UTF-8"
		// compares as "application/json".
		String requestContentTypeWithoutEncoding = requestContentType.split(";", 2)[0];
		String expectedContentTypeWithoutEncoding = expectedContentType.split(";", 2)[0];

		// An empty configured content type accepts any request type, but only the two types
		// handled below can be parsed; the rest end in the final 422.
		if (!expectedContentTypeWithoutEncoding.isEmpty() && !expectedContentTypeWithoutEncoding.equalsIgnoreCase(requestContentTypeWithoutEncoding)) {

			throw new VrhException(SC_UNPROCESSABLE_CONTENT, "expecting request content type " + expectedContentType + ", but found content type " + requestContentType);
		}

		if (requestContentTypeWithoutEncoding.equalsIgnoreCase("application/json")) {

			// The "\A" delimiter matches only at the start of input, so one next() call reads the
			// whole body; an empty body yields "".
			try (Scanner s = new Scanner(request.getInputStream(), "UTF-8")) {
				s.useDelimiter("\\A");
				String requestBody = s.hasNext() ? s.next() : "";
				this.capturedPayloadRaw = String.valueOf(requestBody);

				// Anything between '<' and the nearest '>' is removed before parsing, so "a<b>c"
				// becomes "ac"; capturedPayloadRaw keeps the unmodified text.
				this.capturedPayload = VrhJsonHelper.parseJsonToHashMap(requestBody.replaceAll("\\<.*?\\>", ""));

				this.hasCapturedPayload = true;

				return this.capturedPayload;

			}

		} else if (requestContentTypeWithoutEncoding.equalsIgnoreCase("application/x-www-form-urlencoded")) {

			try (Scanner s = new Scanner(request.getInputStream(), "UTF-8")) {
				s.useDelimiter("\\A");
				String requestBody = s.hasNext() ? s.next() : "";
				this.capturedPayloadRaw = String.valueOf(requestBody);

				if (requestBody == null) {
					throw new VrhException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "cannot obtain requestBody");
				}

				if (requestBody.isEmpty()) {
					throw new VrhException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "empty requestBody");
				}

				if (requestBody != null) {
					this.capturedPayload = parseFormData(requestBody);

					this.hasCapturedPayload = true;

					return this.capturedPayload;
				}
			}
		}

		throw new VrhException(SC_UNPROCESSABLE_CONTENT, "unsupported response content type: " + requestContentTypeWithoutEncoding);
	}


	/**
	 * checks if the request method, remote user and remote ip are allowed to access the REST API.
	 * <p>
	 * see <code>configAllowedMethods()</code>, <code>configAllowAnonymous()</code>, <code>isAllowedRemoteUser()</code>, <code>isAllowedRemoteAddress()</code>
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @throws VrhException
	 *             EXC
	 */
	private void checkAllowedAccess(HttpServletRequest request) throws VrhException {

		// checkAllowedAccess order: method, then user, then remote address, then isAllowedRequest;
		// the first failure decides the status.
		String requestMethod = request.getMethod();

		String requestRemoteUser = request.getRemoteUser();

		// getRemoteUser returns null when no user is authenticated, which would throw here and end
		// in a 500.
		boolean requestIsAnonymous = requestRemoteUser.equalsIgnoreCase("anonymous");

		// check request method
		if (!configAllowedMethods().toUpperCase().contains(requestMethod.toUpperCase())) {

			throw new VrhException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}

		// check remote user
		// obs: option is allowed for everbody
		if (!requestMethod.equalsIgnoreCase("OPTIONS")) {

			if (requestIsAnonymous) {

				if (!configAllowAnonymous()) {

					throw new VrhException(HttpServletResponse.SC_FORBIDDEN, "Anonymous access not allowed!");
				}

			} else {

				if (!isAllowedRemoteUser(requestRemoteUser)) {

					throw new VrhException(HttpServletResponse.SC_FORBIDDEN, "Access not allowed for user '" + requestRemoteUser + "'!");
				}
			}
		}

		// check remote ip
		String remoteAddr = request.getRemoteAddr();

		if (!isAllowedRemoteAddress(remoteAddr, requestIsAnonymous)) {

			String messageStub = (requestIsAnonymous ? "Anonymous access" : "Access");

			throw new VrhException(HttpServletResponse.SC_FORBIDDEN, messageStub + " not allowed from ip '" + remoteAddr + "'!");
		}

		// after all other checks are ok, finally check the request itself
		String allowedRequestMessage = isAllowedRequest(request);

		// isAllowedRequest returns a reason text; any non empty text denies the request with 403.
		if (!allowedRequestMessage.isEmpty()) {

			throw new VrhException(HttpServletResponse.SC_FORBIDDEN, "Access not allowed: " + allowedRequestMessage);
		}
	}


	/**
	 * <code>true</code> if anonymous requests are allowed
	 *
	 * @return see above
	 */
	protected boolean configAllowAnonymous() {

		return this.config.isAllowAnonymous();
	}


	/**
	 * allowed request methods as comma seperated string (e.g. "GET, PUT, POST, DELETE, OPTIONS").
	 *
	 * @return see above
	 */
	protected String configAllowedMethods() {

		return this.config.getAllowedMethods();
	}


	/**
	 * allowed request methods as comma seperated string for HTTP Response Headers "Access-Control-Allow-Method".
	 *
	 * @return see above
	 */
	protected String configAllowedMethodsForAccessControl() {

		return this.config.getAllowedMethodsForAccessControl();
	}


	/**
	 * allowed origins (list of strings) for HTTP Response Headers "Access-Control-Allow-Origin".
	 *
	 * @return see above
	 */
	protected HashSet<String> configAllowedOriginsForAccessControl() {

		return this.config.getAllowedOriginsForAccessControl();
	}


	/**
	 * allowed request content type as given by the HTTP Request Header "Content-Type".
	 *
	 * @return see above
	 */
	protected String configRequestContentType() {

		return this.config.getRequestContentType();
	}


	/**
	 * [abstract] do job for a delete request and return status code.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Status Code.
	 * @throws Exception
	 *             EXC
	 */
	protected int doDelete(HttpServletRequest request) throws Exception {

		throw new VrhException("Request Method Handler for DELETE not implemented");
	}


	/**
	 * [abstract] do job for a get request and return response string.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Response String.
	 * @throws Exception
	 *             EXC
	 */
	protected String doGet(HttpServletRequest request) throws Exception {

		throw new VrhException("Request Method Handler for GET not implemented");
	}


	/**
	 * [abstract] do job for a patch request and return response string.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Response String.
	 * @throws Exception
	 *             EXC
	 */
	protected String doPatch(HttpServletRequest request) throws Exception {

		throw new VrhException("Request Method Handler for PATCH not implemented");
	}


	/**
	 * [abstract] do job for a post request and return response string.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Response String.
	 * @throws Exception
	 *             EXC
	 */
	protected String doPost(HttpServletRequest request) throws Exception {

		throw new VrhException("Request Method Handler for POST not implemented");
	}


	/**
	 * [abstract] do job for a put request and return response string.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Response String.
	 * @throws Exception
	 *             EXC
	 */
	protected String doPut(HttpServletRequest request) throws Exception {

		throw new VrhException("Request Method Handler for PUT not implemented");
	}


	/**
	 * !!! DEPRECATED !!! extracts the data from request body.
	 * <p>
	 * see <code>provideFormDataXXX()</code>
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Map with body data.
	 * @throws IOException
	 *             EXC
	 * @throws JsonException
	 *             EXC
	 * @throws VrhException
	 *             EXC
	 */
	@Deprecated
	protected static Map<String, ?> extractBodyDataXXX(HttpServletRequest request) throws IOException, JsonException, VrhException {

		String contentType = request.getContentType();

		if ((contentType != null) && contentType.toLowerCase().startsWith("application/json")) {

			return VrhJsonHelper.parseJsonToHashMap(request.getReader());
		}

		Map<String, String[]> formData = new HashMap<>();

		try (InputStreamReader inputStreamReader = new InputStreamReader(request.getInputStream())) {

			try (BufferedReader br = new BufferedReader(inputStreamReader)) {

				String bodyParams = br.readLine();

				if (bodyParams != null) {

					formData = parseFormData(bodyParams);
				}
			}
		}

		return formData;
	}


	/**
	 * returns the origin for HTTP Response Headers "Access-Control-Allow-Origin" or empty string.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return allowed origin or empty string
	 */
	private String findAllowedOrigin(HttpServletRequest request) {

		String origin = request.getHeader("Origin");

		if ((origin != null) && !origin.isEmpty() && configAllowedOriginsForAccessControl().contains(origin)) {

			return origin;
		}

		return "";
	}


	/**
	 * [abstract] content type (HTTP Response Header "Content-Type") of the response (default: "application/json; charset=UTF-8").
	 *
	 * @return see above
	 */
	protected String getContentType() {

		return "application/json; charset=UTF-8";
	}


	/**
	 * returns payload data from the request body.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return Map wiht data.
	 * @throws VrhException
	 *             EXC
	 * @throws JsonException
	 *             EXC
	 * @throws IOException
	 */
	protected Map<String, ?> getRequestPayload(HttpServletRequest request) throws VrhException, JsonException, IOException {

		Map<String, ?> result;

		// The body stream can be read only once, so later calls reuse the cached map; onGetPayload
		// runs only on the first capture.
		if (this.hasCapturedPayload) {

			result = this.capturedPayload;

		} else {

			result = onGetPayload(request, capturePayloadFromBody(request));
		}

		// An empty JSON object or form counts as missing input and gives 422.
		if (result.isEmpty()) {

			throw new VrhException(SC_UNPROCESSABLE_CONTENT, "empty payload");
		}

		return result;
	}


	/**
	 * returns request parameters.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return see above
	 */
	protected Map<String, String[]> getRequestParameterMap(HttpServletRequest request) {

		return request.getParameterMap();
	}


	/**
	 * returns the value of provided parameter or empty String.
	 * <p>
	 * see <code>getRequestParameterValueNullable()</code>
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param paramName
	 *            Parameter Name.
	 * @return Parameter Value or empty string
	 */
	protected String getRequestParameterValue(HttpServletRequest request, String paramName) {

		return getRequestParameterValue(getRequestParameterMap(request), paramName);
	}


	/**
	 * returns the value of provided parameter or empty String.
	 *
	 * @param parameterMap
	 *            Map - e.g. request.getParameterMap
	 * @param paramName
	 *            Parameter Name.
	 * @return Parameter Value or empty string
	 */
	protected String getRequestParameterValue(Map<String, String[]> parameterMap, String paramName) {

		// Turns null into "" so that a missing parameter and an empty value look the same to
		// callers.
		String result = getRequestParameterValueNullable(parameterMap, paramName);

		return (result == null ? "" : result);
	}


	/**
	 * returns the (first) value of provided parameter
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param paramName
	 *            Parameter Name.
	 * @return Parameter Value or null
	 */
	@Deprecated
	protected String getRequestParameterValueNullable(HttpServletRequest request, String paramName) {

		return getRequestParameterValueNullable(getRequestParameterMap(request), paramName);
	}


	/**
	 * returns the (first) value of provided parameter
	 *
	 * @param parameterMap
	 *            Map - e.g. request.getParameterMap
	 * @param paramName
	 *            Parameter Name.
	 * @return Parameter Value or null
	 */
	protected String getRequestParameterValueNullable(Map<String, String[]> parameterMap, String paramName) {

		String result = null;

		if (parameterMap != null) {
			// Only the first value is used; a parameter with an empty array counts as absent.
			String[] values = parameterMap.getOrDefault(paramName, null);

			if ((values != null) && (values.length > 0)) {
				result = values[0];
			}
		}

		return result;
	}


	/**
	 * [abstract] name of the request parameter used for the ID (e.g. "id").
	 *
	 * @return see above
	 */
	protected String getRequestParamNameId() {

		return "id";
	}


	/**
	 * sends an error response.
	 *
	 * @param response
	 *            HttpServletResponse.
	 * @param statusCode
	 *            HTTP Status Code (e.g. 404).
	 * @param statusMessage
	 *            Message for the response.
	 */
	@Deprecated
	protected void handleErrorResponse(HttpServletResponse response, int statusCode, String statusMessage) {

		try {

			response.setCharacterEncoding("utf-8");
			// The message is HTML encoded before sendError, since containers may put it into an
			// HTML error page.
			response.sendError(statusCode, VrhEncoder.encodeHtml(statusMessage));

		} catch (IOException e) {

			// If the response is already committed, the second sendError may fail as well; then
			// the trace is printed and the original error logged.
			try {

				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "FAILED TO SEND CUSTOM ERROR");
				logException(e);

			} catch (IOException eIO) {

				eIO.printStackTrace();
				logException(e);
			}
		}
	}


	/**
	 * [abstract] returns true, if the request has the provided parameter.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param paramName
	 *            Parameter Name.
	 * @return true if request has parameter
	 */
	protected boolean hasRequestParam(HttpServletRequest request, String paramName) {

		return request.getParameterMap().containsKey(paramName);
	}


	/**
	 * inits the config of the handler.
	 * <p>
	 * see <code>provideConfig()</code>
	 * </p>
	 *
	 * @param parameterMap
	 *            request parameters.
	 * @throws Exception
	 *             EXC
	 */
	public void initConfig(Map<String, String[]> parameterMap) throws Exception {

		// Runs on every request, so provideConfig receives whatever the previous call returned,
		// not a fresh default.
		this.config = provideConfig(this.config, parameterMap);
	}


	/**
	 * [abstract] check if a request is allowed by remote ip.
	 *
	 * @param remoteAddr
	 *            Remote IP.
	 * @param isAnonymous
	 *            true for anonymous request
	 * @return <code>true</code> if the request is allowed
	 */
	protected boolean isAllowedRemoteAddress(String remoteAddr, boolean isAnonymous) {

		return true;
	}


	/**
	 * [abstract] check if remote user is allowed to access the REST API.
	 *
	 * @param remoteUser
	 *            Remote User.
	 * @return <code>true</code> if the user may access
	 */
	protected boolean isAllowedRemoteUser(String remoteUser) {

		return true;
	}


	/**
	 * [abstract] check if the request is allowed; an empty string means allowed.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @return includes a hint about the denied request
	 */
	protected String isAllowedRequest(HttpServletRequest request) {

		return "";
	}


	/**
	 * [abstract] true if errors are logged using xsp open log
	 *
	 * @return see above
	 */
	@Deprecated
	protected boolean isXspOpenLogLoggingEnabled() {

		return true;
	}


	/**
	 * logs an exception.
	 *
	 * @param ee
	 *            EXC.
	 */
	public void logException(Throwable ee) {

		// Logging is skipped entirely when a subclass turns this off.
		if (isXspOpenLogLoggingEnabled()) {

			XspOpenLogUtil.logError(ee);
		}
	}


	/**
	 * [abstract] callback for further implementation before <code>renderResponse()</code> calls <code>doGet()</code>, <code>doPut()</code>,
	 * <code>doPost()</code> or <code>doDelete()</code><br>
	 * please call the super inside your implementation.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @throws Exception
	 *             EXC
	 */
	protected void onBeforeRenderResponse(HttpServletRequest request) throws Exception {

		// nothing to do here
	}


	/**
	 * [abstract] callback for post processing the payload from the request body.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param payload
	 *            captured payload.
	 * @return payload.
	 */
	protected Map<String, ?> onGetPayload(HttpServletRequest request, Map<String, ?> payload) {

		return payload;
	}


	/**
	 * [abstract] used for implementation if anything should be done when the request is handled.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @throws Exception
	 *             EXC
	 */
	protected void onRequest(HttpServletRequest request) throws Exception {

		// nothing to do here
	}


	/**
	 * parses a form encoded body (e.g. "a=1&b=2") into a map like getParameterMap.
	 *
	 * @param body
	 *            form encoded body.
	 * @return Map with form data.
	 * @throws IOException
	 *             EXC
	 */
	private static Map<String, String[]> parseFormData(String body) throws IOException {

		Map<String, String[]> formData = new HashMap<>();

		// The body is split first and each key and value decoded after, so an encoded
		// "%26" or "%3D" stays inside its value.
		for (String p : body.split("&")) {

			// Split at the first '=' only, so "a=b=c" yields value "b=c"; a key
			// with no '=' maps to an empty array.
			String[] kv = p.split("=", 2);

			if (kv.length > 0) {

				String k = URLDecoder.decode(kv[0], StandardCharsets.UTF_8.toString());
				ArrayList<String> v = new ArrayList<>();

				if (kv.length > 1) {
					v.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8.toString()));
				}

				// Each value is stored as a String[] like getParameterMap; a repeated
				// key keeps only its last value.
				formData.put(k, v.toArray(new String[0]));
			}
		}

		return formData;
	}


	/**
	 * provide a (custom) handler config.
	 *
	 * @param initialConfig
	 *            initial or custom config
	 * @param parameterMap
	 *            parameters provided directly to the web service
	 * @return local config object with values (e.g. ruleset)
	 */
	protected VrhResourceHandlerConfig provideConfig(VrhResourceHandlerConfig initialConfig, Map<String, String[]> parameterMap) throws Exception {

		return initialConfig;
	}


	/**
	 * !!! DEPRECATED !!!
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @throws IOException
	 *             EXC
	 */
	@Deprecated
	protected void provideFormDataXXX(HttpServletRequest request) throws IOException {

		Map<String, String[]> formData = new HashMap<>();

		try (InputStreamReader inputStreamReader = new InputStreamReader(request.getInputStream())) {

			try (BufferedReader br = new BufferedReader(inputStreamReader)) {

				String bodyParams = br.readLine();

				if (bodyParams != null) {

					formData = parseFormData(bodyParams);
				}
			}
		}

		// The servlet parameter map is normally unmodifiable, so putAll may throw here.
		request.getParameterMap().putAll(formData);
	}


	/**
	 * Order matters: onRequest runs before the config is built, headers are sent before the access
	 * check so error responses still carry the CORS and cache headers, and the method switch runs
	 * only after every check passes.
	 */
	@Override
	public void renderResponse(HttpServletRequest request, HttpServletResponse response) throws Exception {

		try {

			onRequest(request);

			initConfig(getRequestParameterMap(request));

			onBeforeRenderResponse(request);

			sendHeadersDefault(request, response);

			// check if request method is allowed to be called
			checkAllowedAccess(request);

			// The method is uppercased, so "get" and "GET" reach the same branch; any method
			// outside these cases ends in a 500 through the Throwable catch below.
			switch (request.getMethod().toUpperCase()) {

				case "GET":

					sendResponseString(request, response, doGet(request));

					break;

				// HEAD runs doGet for its side effects and errors but throws the body away;
				// passing null makes sendResponseString send no content type and no body.
				case "HEAD":

					// for HEAD requests we just do not send the body
					doGet(request);

					sendResponseString(request, response, null);

					break;

				case "PUT":

					sendResponseString(request, response, doPut(request));

					break;

				case "PATCH":

					sendResponseString(request, response, doPatch(request));

					break;

				case "POST":

					sendResponseString(request, response, doPost(request));

					break;

				// DELETE writes no body: the int returned by doDelete becomes the response status
				// as is.
				case "DELETE":

					response.setStatus(doDelete(request));

					break;

				// The preflight extras are only added for an origin in the configured allow list;
				// any other origin still gets 204, just without the allow headers.
				case "OPTIONS":

					if (!findAllowedOrigin(request).isEmpty()) {

						response.setHeader("Access-Control-Allow-Headers", "Accept, Authorization, Content-Type, Origin, X-Requested-With");
						response.setHeader("Access-Control-Allow-Methods", configAllowedMethodsForAccessControl());
					}

					response.setStatus(HttpServletResponse.SC_NO_CONTENT);

					break;

				default:

					// anything else is not allowed
					throw new VrhException("Unsupported request method: " + request.getMethod());
			}

		} catch (VrhException e) {

			logException(e);

			handleErrorResponse(response, e.getStatusCode(), e.getMessage());

		} catch (Throwable e) {

			logException(e);

			handleErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}


	/**
	 * sends the default response headers (e.g. cache control) for every HttpMethod.
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param response
	 *            HttpServletResponse.
	 */
	protected void sendHeadersDefault(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Expires", "0");
		// With credentials allowed, browsers reject a wildcard origin, so only a single matched
		// origin is echoed back.
		response.setHeader("Access-Control-Allow-Credentials", "true");

		String allowedOrigin = findAllowedOrigin(request);

		if (!allowedOrigin.isEmpty()) {

			response.setHeader("Access-Control-Allow-Origin", allowedOrigin);
		}

		// A max age of 0 makes browsers send a preflight before every cross origin call.
		response.setHeader("Access-Control-Max-Age", "0");
		response.setHeader("Allow", configAllowedMethods());
	}


	/**
	 * sends the default response headers (e.g. mime type) for every HttpMethod.
	 * <p>
	 * used by <code>sendResponseString()</code>
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param response
	 *            HttpServletResponse.
	 * @param contentType
	 *            mimetype
	 */
	protected void sendHeadersResponse(HttpServletRequest request, HttpServletResponse response, String contentType) {

		response.setCharacterEncoding("utf-8");
		response.setContentType(contentType);
	}


	/**
	 * sends the response string within the response (content type comes from <code>getContentType()</code>).
	 * <p>
	 * used at the end of the <code>renderResponse()</code> method
	 * </p>
	 *
	 * @param request
	 *            HttpServletRequest.
	 * @param response
	 *            HttpServletResponse.
	 * @param responseString
	 *            response body; nothing is sent when null.
	 * @throws IOException
	 *             EXC
	 */
	protected void sendResponseString(HttpServletRequest request, HttpServletResponse response, String responseString) throws IOException {

		if (responseString == null) {

			return;
		}

		sendHeadersResponse(request, response, getContentType());

		response.getWriter().write(responseString);

		response.getWriter().flush();
	}


	/**
	 * [startup] defines a handler config.
	 *
	 * @param config
	 *            handler config
	 * @return configured handler (same instance)
	 */
	public VrhHttpHandler withConfig(VrhResourceHandlerConfig config) {

		// Null is ignored and the current config is kept.
		if (config != null) {

			this.config = config;
		}

		return this;
	}
}
