// Stand-in for the host platform's basedata-sync thread scope; this host syncs nothing.
package kd.bos.bdsync;

public class BDSyncThreadContext implements AutoCloseable {
	public static BDSyncThreadContext create(String scene) {
		return new BDSyncThreadContext();
	}

	@Override
	public void close() {
	}
}
