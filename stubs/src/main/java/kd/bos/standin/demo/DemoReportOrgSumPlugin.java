// Demo report data plug-in of the left list: per org, the count and amount of the demo orders passing the filter.
package kd.bos.standin.demo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;

/**
 * Groups the filtered orders from DemoReportOrderPlugin.orders by org_id, counting each org's
 * orders and summing their amounts into one row per org, in first-seen order.
 */
public class DemoReportOrgSumPlugin extends AbstractReportListDataPlugin {
	@Override
	public List<ReportColumn> getColumns() {
		List<ReportColumn> columns = new ArrayList<>();
		columns.add(DemoReportOrderPlugin.column("orgid", "bigint", "Org id"));
		columns.add(DemoReportOrderPlugin.column("orgname", "text", "Org"));
		columns.add(DemoReportOrderPlugin.column("ordercount", "integer", "Orders"));
		columns.add(DemoReportOrderPlugin.column("amount", "decimal", "Amount"));
		return columns;
	}

	@Override
	public List<Map<String, Object>> query(ReportQueryParam queryParam, Object selectedObj) {
		Map<Long, Map<String, Object>> sums = new LinkedHashMap<>();
		for (Map<String, Object> order : DemoReportOrderPlugin.orders(queryParam.getFilter())) {
			Long orgId = Long.valueOf(String.valueOf(order.get("org_id")));
			Map<String, Object> row = sums.computeIfAbsent(orgId, id -> {
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("orgid", id);
				r.put("orgname", DemoReportOrderPlugin.orgName(id));
				r.put("ordercount", 0);
				r.put("amount", BigDecimal.ZERO);
				return r;
			});
			row.put("ordercount", (Integer) row.get("ordercount") + 1);
			row.put("amount", ((BigDecimal) row.get("amount")).add(new BigDecimal(String.valueOf(order.get("amount")))));
		}
		return new ArrayList<>(sums.values());
	}
}
