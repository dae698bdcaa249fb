// Stand-in for the host platform's query service: filters the demo rows in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DemoData;
import kd.bos.standin.ListDataSet;

public class QueryServiceHelper {
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int top) {
		// Ignores algoKey and orderBys, so rows keep demo-file order rather than being sorted. A
		// negative top takes every match, and a top of 0 gives none.
		return new ListDataSet(fields(selectFields), query(entityName, filters, top));
	}

	static List<Map<String, Object>> query(String entityName, QFilter[] filters, int top) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> row : DemoData.rows(entityName)) {
			if (top >= 0 && result.size() >= top) {
				break;
			}
			if (QFilter.testAll(filters, row)) {
				result.add(row);
			}
		}
		return result;
	}

	static List<String> fields(String selectFields) {
		return Arrays.asList(selectFields.trim().split("\\s*,\\s*"));
	}

	public static boolean exists(String entityName, Object pk) {
		return row(entityName, pk) != null;
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !query(entityName, filters, 1).isEmpty();
	}

	/** The row whose "id" equals the key (compared as text), or null. */
	static Map<String, Object> row(String entityName, Object pk) {
		for (Map<String, Object> row : DemoData.rows(entityName)) {
			if (pk != null && String.valueOf(pk).equals(String.valueOf(row.get("id")))) {
				return row;
			}
		}
		return null;
	}
}
