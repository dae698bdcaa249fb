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
}
