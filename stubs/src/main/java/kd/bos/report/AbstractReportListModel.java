// Stand-in for the host platform's base of the model behind a report grid: it reads the cached query result.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportTaskResult;

public abstract class AbstractReportListModel extends AbstractReportModel {
	private ReportTaskResult reportTaskResult;
	private String pluginClassName;
	private String dataSourceId;
	private List<String> reportQueryPlugins = new ArrayList<>();
	private Map<String, Object> summaryValueMap = new HashMap<>();

	public abstract DynamicObjectCollection getRowData(int startIndex, int length);

	/** One row by its row number, counted from 1, or null when the result has no such row. */
	public DynamicObject getRowData(int rowNumber) {
		DynamicObjectCollection rows = getRowData(rowNumber - 1, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/** The result kept on the model, else the one in the report cache for this page and control. */
	public ReportTaskResult getReportTaskResult() {
		if (reportTaskResult == null) {
			reportTaskResult = getReportCache().getReportTaskResult(getPageId(), getCtrlId());
		}
		return reportTaskResult;
	}

	/** Sets only the model's own copy; null makes the next read go to the cache. */
	public void setReportTaskResult(ReportTaskResult reportTaskResult) {
		this.reportTaskResult = reportTaskResult;
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public List<String> getReportQueryPlugins() {
		return reportQueryPlugins;
	}

	public Map<String, Object> getSummaryValueMap() {
		return summaryValueMap;
	}
}
