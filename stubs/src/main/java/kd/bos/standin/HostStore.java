// The host's one in-process store behind every cache stand-in: plain values and hashes by cache name and key,
// each with an optional expiry.
package kd.bos.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostStore {
	private static final Map<String, Object> data = new ConcurrentHashMap<>();
	private static final Map<String, Long> deadlines = new ConcurrentHashMap<>();

	private static String id(String name, String key) {
		return name + "|" + key;
	}

	/** The live entry (a value or a hash), or null when absent or expired. */
	public static Object get(String name, String key) {
		String id = id(name, key);
		Long deadline = deadlines.get(id);
		if (deadline != null && deadline < System.currentTimeMillis()) {
			data.remove(id);
			deadlines.remove(id);
		}
		return data.get(id);
	}

	/** Stores a value; seconds <= 0 keeps it until removed. */
	public static void put(String name, String key, Object value, long seconds) {
		data.put(id(name, key), value);
		expire(name, key, seconds);
	}

	/** The hash under the key, created when asked for and absent (a plain value is replaced). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> hash(String name, String key, boolean create) {
		Object entry = get(name, key);
		if (entry instanceof Map || !create) {
			return entry instanceof Map ? (Map<String, Object>) entry : null;
		}
		Map<String, Object> hash = Collections.synchronizedMap(new LinkedHashMap<>());
		data.put(id(name, key), hash);
		deadlines.remove(id(name, key));
		return hash;
	}

	public static void remove(String name, String key) {
		data.remove(id(name, key));
		deadlines.remove(id(name, key));
	}

	public static void expire(String name, String key, long seconds) {
		if (seconds > 0 && seconds < Integer.MAX_VALUE) {
			deadlines.put(id(name, key), System.currentTimeMillis() + seconds * 1000);
		} else {
			deadlines.remove(id(name, key));
		}
	}
}
