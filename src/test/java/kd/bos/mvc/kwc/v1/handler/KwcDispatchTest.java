/*
 * Checks request dispatch end to end and the pattern matching beneath it. The scanner registers
 * the test controllers once for the class, and RequestDispatcher routes a GET with its query map
 * and answers a RestApiResponse whose status and body are checked. HandlerMapping is probed with
 * its own registrations, and the RequestContext is removed after each test.
 */
package kd.bos.mvc.kwc.v1.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.mvc.kwc.v1.scanner.ControllerScanner;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;

class KwcDispatchTest {

	@BeforeAll
	static void scan() {
		new ControllerScanner().scanAndRegister();
	}

	@AfterEach
	void clearContext() {
		RequestContext.remove();
	}

	private static RestApiResponse<?> get(String path, Map<String, Object> query) {
		return (RestApiResponse<?>) new RequestDispatcher().dispatch("GET", path, query, null, new HashMap<>());
	}

	@Test
	void scannedControllerAnswersWithBoundArguments() {
		Map<String, Object> query = new HashMap<>();
		// The query value is the text 3; it is bound to the int n, giving abc:3.
		query.put("n", "3");
		RestApiResponse<?> resp = get("/kd/test/echo/abc", query);
		assertEquals(HttpStatusCode.OK, resp.getStatus());
		assertEquals("abc:3", resp.getBody());
	}

	@Test
	void unmatchedOrUnregisteredPathIs404() {
		assertEquals(HttpStatusCode.NOT_FOUND, get("/kd/bos/kwcform/nosuchform/nothing", new HashMap<>()).getStatus());
		// OutsideController sits in the scanned package but outside its URL prefix
		assertEquals(HttpStatusCode.NOT_FOUND, get("/kd/other/ping", new HashMap<>()).getStatus());
	}

	@Test
	void argumentAndPermissionErrors() {
		RestApiResponse<?> missing = get("/kd/test/echo/abc", new HashMap<>());
		assertEquals(HttpStatusCode.BAD_REQUEST, missing.getStatus());
		assertEquals("Required parameter 'n' is missing", ((Map<?, ?>) missing.getBody()).get("error_message"));

		// The unbound method carries no RequiresPermission and is expected to answer
		// SERVICE_UNAVAILABLE.
		assertEquals(HttpStatusCode.SERVICE_UNAVAILABLE, get("/kd/test/echo/open/unbound", new HashMap<>()).getStatus());

		// With user -1 even the permitAll echo, given n, is expected to answer UNAUTHORIZED.
		RequestContext.get().setUserId("-1");
		Map<String, Object> query = new HashMap<>();
		query.put("n", "1");
		assertEquals(HttpStatusCode.UNAUTHORIZED, get("/kd/test/echo/abc", query).getStatus());
	}

	@Test
	void matchPrefersLiteralThenRegexThenVariableIgnoringCase() throws Exception {
		HandlerMapping mapping = new HandlerMapping();
		// Any Method serves, as only the controller object is compared; the three strings are told
		// apart by identity.
		Method m = Object.class.getMethod("toString");
		Object literal = "literal", regex = "regex", variable = "variable";
		mapping.registerHandlerMethod("/kd/a/{id}", "GET", variable, m);
		mapping.registerHandlerMethod("/kd/a/{num:\\d+}", "GET", regex, m);
		mapping.registerHandlerMethod("/kd/a/list", "GET", literal, m);

		// A literal wins over the regex and variable patterns even in upper case; digits choose
		// the regex before the plain variable.
		assertSame(literal, handler(mapping.matchUrl("/KD/A/LIST", "GET")));
		assertSame(regex, handler(mapping.matchUrl("/kd/a/42", "GET")));
		Map<String, Object> byVar = mapping.matchUrl("/kd/a/x1", "GET");
		assertSame(variable, handler(byVar));
		// Path variables come back under KEY_PATH_VARS.
		assertEquals("x1", ((Map<?, ?>) byVar.get(HandlerMapping.KEY_PATH_VARS)).get("id"));
		// A different HTTP method or an extra segment matches nothing.
		assertNull(handler(mapping.matchUrl("/kd/a/list", "POST")));
		assertNull(handler(mapping.matchUrl("/kd/a/list/more", "GET")));
	}

	private static Object handler(Map<String, Object> match) {
		HandlerMapping.HandlerMethod hm = (HandlerMapping.HandlerMethod) match.get(HandlerMapping.KEY_MOTHED);
		return hm == null ? null : hm.getController();
	}
}
