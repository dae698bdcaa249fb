// Stand-in for the host platform's in-JVM cache, kept apart per account.
package kd.bos.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class LocalMemroyCacheUtil {
	private static final Map<String, Object> cache = new ConcurrentHashMap<>();

	public static Object get(String key) {
		return cache.get(RequestContext.get().getAccountId() + "." + key);
	}

	public static void put(String key, Object value) {
		cache.put(RequestContext.get().getAccountId() + "." + key, value);
	}
}
