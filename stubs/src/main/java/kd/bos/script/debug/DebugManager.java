// Stand-in for the host platform's script-debug sessions, one cache per debug id.
package kd.bos.script.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugManager {
	private static final Map<String, DebugCache> caches = new ConcurrentHashMap<>();

	public static DebugCache getDebugCache(String debugId) {
		return caches.computeIfAbsent(debugId, id -> new DebugCache());
	}
}
