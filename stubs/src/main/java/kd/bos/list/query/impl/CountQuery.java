// Stand-in for the host platform's list count queries over the demo rows.
package kd.bos.list.query.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.list.QueryBuilder;

public class CountQuery {
	public static int getCount(QueryBuilder qb) {
		return IdQuery.select(qb).size();
	}

	/** Whether the rows exceed the builder's cap (no cap when it is not positive). */
	public static boolean isExceedMaxCount(QueryBuilder qb) {
		return qb.getMaxReturnData() > 0 && getCount(qb) > qb.getMaxReturnData();
	}

	/** The number of distinct bills (ids) among the rows. */
	public static int getBillDataCount(QueryBuilder qb) {
		Set<Object> ids = new HashSet<>();
		for (Map<String, Object> row : IdQuery.select(qb)) {
			ids.add(row.get("id"));
		}
		return ids.size();
	}
}
