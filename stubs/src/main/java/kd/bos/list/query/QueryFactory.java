// Stand-in for the host platform's factory of list queries.
package kd.bos.list.query;

import kd.bos.entity.list.IQuery;
import kd.bos.list.query.impl.IdQuery;
import kd.bos.list.query.impl.SqlQuery;

public class QueryFactory {
	public static IQuery createQuery() {
		return new IdQuery();
	}

	public static IQuery createSqlQuery() {
		return new SqlQuery();
	}
}
