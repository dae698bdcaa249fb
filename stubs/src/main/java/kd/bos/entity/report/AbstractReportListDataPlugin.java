// Stand-in for the host platform's base of a report grid's data plug-in: the grid's columns and its rows for a query.
package kd.bos.entity.report;

import java.util.List;
import java.util.Map;

public abstract class AbstractReportListDataPlugin {
	public abstract List<ReportColumn> getColumns();

	/** The rows (field key to value) for the query; selectedObj is the clicked left row or tree node, else null. */
	public abstract List<Map<String, Object>> query(ReportQueryParam queryParam, Object selectedObj);
}
