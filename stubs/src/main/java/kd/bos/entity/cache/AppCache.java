// Stand-in for the host platform's per-app cache: one in-process store per app, values kept as JSON.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;

public class AppCache {
	private static final Map<String, AppCache> apps = new ConcurrentHashMap<>();
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public static AppCache get(String appId) {
		return apps.computeIfAbsent(String.valueOf(appId), a -> new AppCache());
	}

	public void put(String key, Object value) {
		values.put(key, value instanceof String ? (String) value : SerializationUtils.toJsonString(value));
	}

	public <T> T get(String key, Class<T> type) {
		String value = values.get(key);
		return value == null ? null : type == String.class ? type.cast(value) : SerializationUtils.fromJsonString(value, type);
	}

	public void remove(String key) {
		values.remove(key);
	}
}
