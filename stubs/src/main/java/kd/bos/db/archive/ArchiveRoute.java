// Stand-in for the host platform's archive-database routing scope: this host has one store, so it maps nothing.
package kd.bos.db.archive;

public class ArchiveRoute implements AutoCloseable {
	public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
		return new ArchiveRoute();
	}

	@Override
	public void close() {
	}
}
