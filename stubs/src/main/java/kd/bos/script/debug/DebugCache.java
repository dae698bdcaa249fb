// Stand-in for the host platform's script-debug cache: values of one debug session.
package kd.bos.script.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugCache {
	private static final Names NAMES = new Names();
	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public static class Names {
		public final String _inner_formservice_formview = "_inner_formservice_formview_";
	}

	public static Names names() {
		return NAMES;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
