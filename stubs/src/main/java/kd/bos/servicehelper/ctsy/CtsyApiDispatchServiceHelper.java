// Stand-in for the host platform's cross-tenant call helper: POSTs to the other tenant's web API. The other tenant's
// base URL is the setting "ctsy.remote.url" (the host sets it to itself at start); tenant, account and user go as headers.
package kd.bos.servicehelper.ctsy;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class CtsyApiDispatchServiceHelper {
	/** The other tenant's answer to a web-API call, parsed from JSON. */
	public static Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
		return JSON.parse(post(tenantCode, accountId, path, JSON.toJSONString(params)));
	}

	public static String post(String tenantCode, String accountId, String path, String body) {
		String base = System.getProperty("ctsy.remote.url", "http://127.0.0.1:" + Integer.getInteger("host.port", 8080));
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + (path.startsWith("/") ? path : "/" + path)))
				.header("tenantId", tenantCode).header("accountId", accountId)
				.header("userId", RequestContext.get().getUserId())
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new KDException(new ErrorCode("bos.ctsyCallFailed", "Cross-tenant call %s failed: %s"), path, response.body());
			}
			return response.body();
		} catch (IOException e) {
			throw new KDException(e, new ErrorCode("bos.ctsyCallFailed", "Cross-tenant call %s failed: %s"), path, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new KDException(e, new ErrorCode("bos.ctsyCallFailed", "Cross-tenant call %s failed: %s"), path, e.getMessage());
		}
	}
}
