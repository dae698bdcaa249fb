// The host's part: a plain HTTP server on 127.0.0.1 that hands browser and REST requests to the project.
package kd.bos.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.form.IFormView;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.MVCService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.kwc.v1.handler.RequestDispatcher;
import kd.bos.open.v3.common.http.RestApiResponse;

public class HostServer {
	private static final Log log = LogFactory.getLog(HostServer.class);
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new HostServer().start(Integer.getInteger("host.port", 8080));
	}

	/** Starts the project's service, then serves on 127.0.0.1:port (0: any free port); returns the port. */
	public int start(int port) throws IOException {
		HostServiceRegistry.register("FormService", new HostFormService());
		new MVCService().start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		log.info("host listening on 127.0.0.1:" + server.getAddress().getPort());
		if (System.getProperty("ctsy.remote.url") == null) {
			// The other tenant of cross-tenant pages is this host, unless the setting names another.
			System.setProperty("ctsy.remote.url", "http://127.0.0.1:" + server.getAddress().getPort());
		}
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, Object> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
			headers.put(e.getKey(), e.getValue().get(0));
		}
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		if ("/tempfile/download.do".equals(path)) {
			// A temp file the project stored (export, print preview), by the URL it was given.
			try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache()
					.getInputStream("tempfile/download.do?" + rawQuery); OutputStream os = exchange.getResponseBody()) {
				exchange.sendResponseHeaders(200, 0);
				in.transferTo(os);
			} catch (IllegalArgumentException e) {
				exchange.sendResponseHeaders(404, -1);
			}
			return;
		}
		String body = new String(bytes, StandardCharsets.UTF_8);
		RequestContext ctx = new RequestContext();
		if (headers.get("userId") != null) {
			ctx.setUserId(headers.get("userId").toString());
		}
		ctx.setQueryString(rawQuery);
		RequestContext.set(ctx);
		int status = 200;
		Object result;
		try {
			if (path.startsWith("/kd/")) {
				RestApiResponse<?> resp = (RestApiResponse<?>) new RequestDispatcher().dispatch(
						exchange.getRequestMethod(), path, parseQuery(rawQuery), body.isEmpty() ? null : body, headers);
				status = resp.getStatus().getValue();
				result = resp.getBody();
			} else if ("/tempfile/upload.do".equals(path)) {
				// An uploaded file, body as is, kept as a temp file; answers its URL.
				result = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
						(String) parseQuery(rawQuery).get("name"), new ByteArrayInputStream(bytes), 3600);
			} else if ("/form/createConfig".equals(path)) {
				result = FormConfigFactory.createConfig(JSON.parseObject(body));
			} else if ("/form/batchInvokeAction".equals(path)) {
				Map<String, Object> params = parseQuery(rawQuery);
				String actions = batchInvokeAction((String) params.get("pageId"), body, params);
				status = actions == null ? 404 : 200;
				result = actions == null ? "No page " + params.get("pageId") : JSON.parse(actions);
			} else if ("/v2/ctsy/ctform/handle".equals(path)) {
				// This host as the other tenant of a cross-tenant page: runs the relayed call list on its page there.
				ctx.setTenantId(headers.getOrDefault("tenantId", ctx.getTenantId()).toString());
				ctx.setAccountId(headers.getOrDefault("accountId", ctx.getAccountId()).toString());
				Map<String, Object> params = JSON.parseObject(body).getJSONObject("params");
				String actions = batchInvokeAction((String) params.get("pageId"), (String) params.get("dataParams"),
						(Map<String, Object>) params.get("actionParams"));
				status = actions == null ? 404 : 200;
				result = actions == null ? "No page " + params.get("pageId") : Map.of("data", actions);
			} else {
				status = 404;
				result = "No route for " + path;
			}
		} catch (RuntimeException e) {
			log.error(path, e);
			status = 500;
			result = String.valueOf(e);
		} finally {
			SessionManager.getCurrent().commitCache();
			SessionManager.reset();
			RequestContext.remove();
		}
		byte[] out = SerializationUtils.toJsonString(result).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, status == 204 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			if (status != 204) {
				os.write(out);
			}
		}
	}

	/** Runs a call list on a page through its controller; null when the session has no such page. */
	private static String batchInvokeAction(String pageId, String calls, Map<String, Object> params) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		return view == null ? null
				: view.getService(IFormController.class).batchInvokeAction(calls, params);
	}

	static Map<String, Object> parseQuery(String rawQuery) {
		Map<String, Object> query = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
