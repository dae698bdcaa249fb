// Demo report data plug-in: the demo orders passing the report filter (date range, org) and the clicked org.
package kd.bos.standin.demo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.standin.DemoData;

/**
 * The columns are fixed. query keeps the demo orders that pass the filter's date range and org,
 * narrows them to the org of the clicked row or node, and turns each order's date and amount text
 * into java.sql.Date and BigDecimal.
 */
public class DemoReportOrderPlugin extends AbstractReportListDataPlugin {
	@Override
	public List<ReportColumn> getColumns() {
		List<ReportColumn> columns = new ArrayList<>();
		columns.add(column("billno", "text", "Bill no"));
		DateTimeReportColumn bizdate = new DateTimeReportColumn();
		bizdate.setFieldKey("bizdate");
		bizdate.setFieldType("date");
		bizdate.setCaption(new LocaleString("Date"));
		bizdate.setMask("yyyy-MM-dd");
		columns.add(bizdate);
		columns.add(column("orgname", "text", "Org"));
		columns.add(column("billstatus", "text", "Status"));
		columns.add(column("amount", "decimal", "Amount"));
		return columns;
	}

	@Override
	public List<Map<String, Object>> query(ReportQueryParam queryParam, Object selectedObj) {
		Object org = selectedOrg(selectedObj);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> order : orders(queryParam.getFilter())) {
			if (org == null || String.valueOf(org).equals(String.valueOf(order.get("org_id")))) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("billno", order.get("billno"));
				row.put("bizdate", java.sql.Date.valueOf(String.valueOf(order.get("bizdate"))));
				row.put("orgname", orgName(order.get("org_id")));
				row.put("billstatus", order.get("billstatus"));
				row.put("amount", new BigDecimal(String.valueOf(order.get("amount"))));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The org of a clicked left-list row (its "orgid") or tree node (the org itself), else null. */
	private static Object selectedOrg(Object selectedObj) {
		if (!(selectedObj instanceof DynamicObject)) {
			return null;
		}
		DynamicObject obj = (DynamicObject) selectedObj;
		return obj.getDataEntityType().getProperties().containsKey("orgid") ? obj.get("orgid") : obj.getPkValue();
	}

	/** The demo orders whose date lies in the filter's range and whose org is the filter's org (each when set). */
	static List<Map<String, Object>> orders(FilterInfo filter) {
		String from = day(filter.getValue("datefrom"));
		String to = day(filter.getValue("dateto"));
		Object org = filter.getValue("org");
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> order : DemoData.rows("demo_order")) {
			String date = String.valueOf(order.get("bizdate"));
			// yyyy-MM-dd text sorts in date order, so string comparison works here, and both ends
			// of the range are inclusive.
			if ((from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0)
					&& (org == null || String.valueOf(org).equals(String.valueOf(order.get("org_id"))))) {
				result.add(order);
			}
		}
		return result;
	}

	static String orgName(Object orgId) {
		for (Map<String, Object> org : DemoData.rows("bos_org")) {
			if (String.valueOf(org.get("id")).equals(String.valueOf(orgId))) {
				return (String) org.get("name");
			}
		}
		return null;
	}

	static ReportColumn column(String key, String type, String caption) {
		ReportColumn column = new ReportColumn();
		column.setFieldKey(key);
		column.setFieldType(type);
		column.setCaption(new LocaleString(caption));
		return column;
	}

	private static String day(Object value) {
		return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value)
				: value == null ? null : String.valueOf(value);
	}
}
