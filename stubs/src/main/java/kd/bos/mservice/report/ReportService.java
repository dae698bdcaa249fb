// Stand-in for the host platform's report query service: runs a report control's data plug-in and caches the result.
package kd.bos.mservice.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;

public class ReportService {
	private static final int BATCH_SIZE = 10;

	/**
	 * Runs the data plug-in of the control's cached task: a tree's nodes go to the page's tree model, a grid's
	 * columns and rows to its task result. A failure is cached as the page's message and rethrown; progress ends at 100.
	 */
	public void doQuery(String pageId, String ctrlId) {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		try {
			ReportTaskParam param = cache.getReportTaskParam(pageId, ctrlId);
			Object plugin = Class.forName(param.getDataPlugin()).getDeclaredConstructor().newInstance();
			if (plugin instanceof AbstractReportTreeDataPlugin) {
				TreeModel model = new TreeModel();
				model.setNodes(((AbstractReportTreeDataPlugin) plugin).query(param.getQueryParam(), param.getOtherParam()));
				cache.setReportTreeModel(pageId, model);
			} else {
				AbstractReportListDataPlugin listPlugin = (AbstractReportListDataPlugin) plugin;
				boolean largeData = cache.isLargeData(pageId);
				ReportTaskResult result = largeData ? new ReportByBatchTaskResult() : new ReportTaskResult();
				result.setReportColumnList(listPlugin.getColumns());
				List<Map<String, Object>> rows = listPlugin.query(param.getQueryParam(), cache.getOtherQueryParam(param, pageId));
				if (largeData) {
					((ReportByBatchTaskResult) result).getBatchLoadInfo().setEstimateTotalRowCount(rows.size());
				} else {
					result.setRows(rows);
				}
				cache.setReportTaskResult(pageId, ctrlId, result);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			cache.setExceptionMsg(pageId, String.valueOf(e.getMessage()));
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
		} finally {
			cache.setProgress(pageId, 100);
		}
	}

	/** Batch n (from 1) of a large-data grid's rows: the data plug-in's rows (n-1)*BATCH_SIZE.., and whether more follow. */
	public ReportBatchQueryResult doQueryByBatch(ReportBatchQueryParameter parameter) throws ReflectiveOperationException {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		ReportTaskParam param = cache.getReportTaskParam(parameter.getPageId(), parameter.getCtrlId());
		AbstractReportListDataPlugin plugin = (AbstractReportListDataPlugin) Class.forName(param.getDataPlugin())
				.getDeclaredConstructor().newInstance();
		List<Map<String, Object>> rows = plugin.query(param.getQueryParam(), cache.getOtherQueryParam(param, parameter.getPageId()));
		int from = Math.min(rows.size(), (parameter.getBatchIndex() - 1) * BATCH_SIZE);
		int to = Math.min(rows.size(), from + BATCH_SIZE);
		ReportBatchQueryResult result = new ReportBatchQueryResult();
		result.setRows(new ArrayList<>(rows.subList(from, to)));
		result.setHasNext(to < rows.size());
		return result;
	}
}
