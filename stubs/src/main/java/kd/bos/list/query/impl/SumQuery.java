// Stand-in for the host platform's list totals query over the demo rows.
package kd.bos.list.query.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;

public class SumQuery {
	/** One total per sum field of the builder, summed over the rows that pass its filters. */
	public static List<SummaryResult> getSummaryResults(QueryBuilder qb) {
		List<Map<String, Object>> rows = IdQuery.select(qb);
		List<SummaryResult> results = new ArrayList<>();
		for (ListField field : qb.getSumFields()) {
			String key = field.getListFieldKey() != null ? field.getListFieldKey() : field.getKey();
			BigDecimal sum = BigDecimal.ZERO;
			for (Map<String, Object> row : rows) {
				Object value = row.get(key);
				if (value != null) {
					sum = sum.add(new BigDecimal(value.toString()));
				}
			}
			results.add(new SummaryResult(key, sum));
		}
		return results;
	}
}
