// Stand-in for the host platform's tracer: tracing is off in this host.
package kd.bos.dataentity.trace;

public class EntityTracer {
	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan();
	}

	public static boolean isRealtime() {
		return false;
	}

	public static void addLocaleTag(String key, Object value) {
	}

	public static void error(Throwable t) {
	}
}
