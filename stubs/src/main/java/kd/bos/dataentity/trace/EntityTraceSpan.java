// Stand-in for the host platform's trace span: tracing is off in this host, so it records nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
	public void addLocaleTag(String key, Object value) {
	}

	public void addTag(String key, Object value) {
	}

	public boolean isRealtime() {
		return false;
	}

	public void error(Throwable t) {
	}

	/** Reports the error and throws it on. */
	public void throwException(Throwable t) {
		EntityTracer.throwException(t);
	}

	@Override
	public void close() {
	}
}
