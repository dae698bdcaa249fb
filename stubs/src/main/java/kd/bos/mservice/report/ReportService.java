// Stand-in for the host platform's report query service: runs a report control's data plug-in and caches the result.
package kd.bos.mservice.report;

import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;

public class ReportService {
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
				ReportTaskResult result = new ReportTaskResult();
				result.setReportColumnList(listPlugin.getColumns());
				result.setRows(listPlugin.query(param.getQueryParam(), cache.getOtherQueryParam(param, pageId)));
				cache.setReportTaskResult(pageId, ctrlId, result);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			cache.setExceptionMsg(pageId, String.valueOf(e.getMessage()));
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
		} finally {
			cache.setProgress(pageId, 100);
		}
	}

	/** Results here are loaded whole, so no further batch follows. */
	public ReportBatchQueryResult doQueryByBatch(ReportBatchQueryParameter parameter) {
		return new ReportBatchQueryResult();
	}
}
