// Stand-in for the host platform's cursor over a window of report result rows.
package kd.bos.entity.report;

import java.util.List;
import java.util.Map;

public class ReportRowSet {
	private final List<Map<String, Object>> rows;
	private int index = -1;

	public ReportRowSet(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public boolean next() {
		return ++index < rows.size();
	}

	public boolean containsColumn(String column) {
		return !rows.isEmpty() && rows.get(Math.max(0, Math.min(index, rows.size() - 1))).containsKey(column);
	}

	public Object getObject(String column) {
		return rows.get(index).get(column);
	}
}
