// Stand-in for the host platform's trace span: tracing is off in this host, so it records nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
	public void addLocaleTag(String key, Object value) {
	}

	public void error(Throwable t) {
	}

	@Override
	public void close() {
	}
}
