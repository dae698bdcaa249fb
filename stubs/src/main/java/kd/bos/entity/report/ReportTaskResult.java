// Stand-in for the host platform's result of a report query: its columns and rows, kept in the report cache.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReportTaskResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String resultId = UUID.randomUUID().toString();
	private List<ReportColumn> reportColumnList = new ArrayList<>();
	private List<Map<String, Object>> rows = new ArrayList<>();

	public String getResultId() {
		return resultId;
	}

	public List<ReportColumn> getReportColumnList() {
		return reportColumnList;
	}

	public void setReportColumnList(List<ReportColumn> reportColumnList) {
		this.reportColumnList = reportColumnList;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public ReportRowSet getData(int start, int length) {
		return getData(start, length, null, null);
	}

	/** Rows start..start+length of the result (tree children by parentId are not kept apart here). */
	public ReportRowSet getData(int start, int length, String parentId, Integer currentSeq) {
		int from = Math.max(0, Math.min(start, rows.size()));
		int to = Math.min(rows.size(), from + Math.max(0, length));
		return new ReportRowSet(new ArrayList<>(rows.subList(from, to)));
	}

	public void coverCacheResult(ReportTaskResult oldResult) {
	}

	public void close() {
	}
}
