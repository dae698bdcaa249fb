// Stand-in for the host platform's tracer: tracing is off in this host; throwException throws the error on.
package kd.bos.dataentity.trace;

import java.util.Map;

public class EntityTracer {
	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan();
	}

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan();
	}

	public static boolean isRealtime() {
		return false;
	}

	public static void addLocaleTag(String key, Object value) {
	}

	public static void error(Throwable t) {
	}

	public static void throwException(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new IllegalStateException(t);
	}

	public static void throwException(String type, String name, String message, Throwable t, Map<String, Object> tags) {
		throwException(t);
	}
}
