// Stand-in for the host platform's query result set.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {
	@Override
	void close();

	@Override
	default Iterator<Row> iterator() {
		return this;
	}
}
