// Stand-in for the host platform's database access: this host has no SQL database, so queries see no rows; ids come from a counter.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

import javax.sql.rowset.RowSetProvider;

import kd.bos.db.splittingread.RW;

public class DB {
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try {
			return handler.handle(RowSetProvider.newFactory().createCachedRowSet());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(sql, e);
		}
	}

	public static long genLongId(String tableName) {
		return ids.incrementAndGet();
	}

	public static long genGlobalLongId() {
		return ids.incrementAndGet();
	}

	public static RW rw() {
		return new RW();
	}

}
