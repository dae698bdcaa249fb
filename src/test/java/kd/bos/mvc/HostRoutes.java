package kd.bos.mvc;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.HostServer;

/**
 * Tests that drive pages through the host's routes: the host runs on a free port for each test class, and
 * requests carry the user in their userId header (user 1 unless given).
 */
public abstract class HostRoutes {

	private static HostServer host;
	protected static String base;

	@BeforeAll
	protected static void startHost() throws Exception {
		host = new HostServer();
		base = "http://127.0.0.1:" + host.start(0);
	}

	@AfterAll
	protected static void stopHost() {
		host.stop();
	}

	private static HttpResponse<String> send(HttpRequest.Builder request, String userId) throws Exception {
		return HttpClient.newHttpClient().send(request.header("userId", userId).build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<String> get(String path, String userId) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)), userId);
	}

	protected static String post(String path, String body, String userId) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).POST(HttpRequest.BodyPublishers.ofString(body)), userId).body();
	}

	protected static String post(String path, String body) throws Exception {
		return post(path, body, "1");
	}

	/** The page's batchInvokeAction with one call, as the user. */
	protected static String invoke(String userId, String pageId, String key, String method, Object... args) throws Exception {
		String calls = JSON.toJSONString(List.of(Map.of("key", key, "methodName", method, "args", Arrays.asList(args))));
		return post("/form/batchInvokeAction?pageId=" + pageId, calls, userId);
	}

	protected static String call(String pageId, String key, String method, Object... args) throws Exception {
		return invoke("1", pageId, key, method, args);
	}
}
