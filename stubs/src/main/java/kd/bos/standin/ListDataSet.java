// The host's in-memory DataSet over selected fields of demo rows.
package kd.bos.standin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Rows are read once, in list order, from one iterator; an index picks its field key from fields.
 */
public class ListDataSet implements DataSet {
	private final List<String> fields;
	private final Iterator<Map<String, Object>> rows;

	public ListDataSet(List<String> fields, List<Map<String, Object>> rows) {
		this.fields = fields;
		this.rows = rows.iterator();
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	@Override
	public Row next() {
		Map<String, Object> row = rows.next();
		return new Row() {
			public Object get(int index) {
				return row.get(fields.get(index));
			}

			public Object get(String field) {
				return row.get(field);
			}

			public String getString(int index) {
				return asString(get(index));
			}

			public String getString(String field) {
				return asString(get(field));
			}
		};
	}

	private static String asString(Object value) {
		return value == null ? null : value.toString();
	}

	@Override
	public void close() {
	}
}
