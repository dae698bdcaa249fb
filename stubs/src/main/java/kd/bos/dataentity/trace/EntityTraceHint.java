// Stand-in for the host platform's trace hint (whether a span links to APM); tracing is off in this host.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
	public EntityTraceHint(boolean linkAPM) {
	}

	public static EntityTraceHint getHintLinkAPM() {
		return new EntityTraceHint(true);
	}

	public static EntityTraceHint getHintDisLinkAPM() {
		return new EntityTraceHint(false);
	}
}
