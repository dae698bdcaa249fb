// Stand-in for the host platform's per-thread cache: values put on this thread, otherwise the loader's answer.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
	private static final ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Supplier<T> loader) {
		Object value = values.get().get(key);
		return value != null ? (T) value : loader.get();
	}

	public static Object get(String key) {
		return values.get().get(key);
	}

	public static void put(String key, Object value) {
		values.get().put(key, value);
	}
}
