/*
 * Background scheduler task that exports a report list to Excel. It restores the request context
 * from params, looks up the parent report page by its page id, and asks that page's report list
 * control to export while an ExportProgressImpl reports to the task record. After the export it
 * reads a distributed page-cache flag to see whether the user asked to stop. If not, it pushes
 * progress to full and sends the download URL plus any cached report message. The finally block
 * always completes the progress and resets the page's exporting flags.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.schedule.executor.AbstractTask;

public class ReportExportDataTask extends AbstractTask {
	
	private static final Log log = LogFactory.getLog(ReportExportDataTask.class);
	public static final String CUSTPARAM_CONTEXT = "requestcontext";
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	public static final String CUSTPARAM_PARENTPAGEID = "parentpageid";
	private static final String REPORT_LIST_AP = "reportlistap";
	
	private ExportProgress exportProgress;
	private Map<String, Object> params = new HashMap<String, Object>();
	private IFormView parentView;

	public ReportExportDataTask() {
	}
	
	/**
	 * Created on first use and then reused, so every report goes to the same task record and
	 * shares one custom data map.
	 */
	public ExportProgress getExportProgress() {
		if (exportProgress == null)
			exportProgress = new ExportProgressImpl(this.taskId);
		return exportProgress;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		// Params are copied into the field so that getParentView can read the parent page id
		// later.
		if (params != null) {
			this.params.putAll(params);
			final Object context = params.get(CUSTPARAM_CONTEXT);
			// The context arrives either as a RequestContext or as a JSON object; it is installed
			// on the current thread before any view or cache lookup.
			if (StringUtils.isNotBlank(context)) {
				final RequestContext reqctx = context instanceof RequestContext ? (RequestContext) context
						: ((JSONObject) context).toJavaObject(RequestContext.class);
				RequestContext.set(reqctx);
			}
		}
		IFormView formView = getParentView();
		// This returns before the try block, so the cleanup in finally does not run and the page
		// cache flags are left untouched.
		if (formView == null || !(formView instanceof IReportView)) {
			getExportProgress().fail(ResManager.loadKDString("\u7236\u5217\u8868\u5df2\u7ecf\u5173\u95ed\uff0c\u65e0\u6cd5\u83b7\u53d6\u9700\u8981\u5bfc\u51fa\u7684\u5355\u636e", "ReportExportDataTask_0", BOS_FORM_MVC, new Object[0]));
			return;
		}
		boolean stopExport = false;
		try {
			ReportList reportList = getReportList();
			// A missing list control returns quietly, but the finally block still completes the
			// progress and resets the flags.
			if (reportList == null) {
				return;
			}
			ReportView reportView = (ReportView) formView;
			// The total is read before exporting so that the first report can show 0 of total.
			int total = getRowCount(reportView, reportList);
			formView.getFormShowParameter().setCustomParam("permissionItemId", params.get("permissionItemId"));
			// The view holds the same progress object used in this method, so all reports go to
			// one task record.
			reportView.setExportProgress(getExportProgress());
			getExportProgress().feedbackProgress(total, 0);
			String url = reportList.exportExcel();
			
			// This is checked only after exportExcel returns; a stop request suppresses sending
			// the results, but the file has already been produced.
			stopExport = isStopExport(reportView);
			if (!stopExport) {
				ReportResultLimit limit = reportList.getReportCache().getReportResultLimit(reportView.getPageId(), reportList.getKey());
				// A nonzero result limit below the row count caps the total. For example, 5000
				// rows with a limit of 1000 report 1000 of 1000, which feedbackProgress still
				// shows as 99.
				if (limit != null && limit.getLimitCount() != 0 && limit.getLimitCount() < total) {
					total = limit.getLimitCount();
				}
				getExportProgress().feedbackProgress(total, total);//拉进度推满
				Map<String, Object> data = new HashMap<String, Object>(4);
				data.put(ExportProgress.DATA_DOWNLOADURL, url);
				data.put("permissionItemId", params.get("permissionItemId"));
				data.put("entityNumber", reportView.getEntityId());
				ReportException exception = reportList.getReportCache().getException(reportView.getPageId());
				// A cached report exception with content is forwarded once as messageType and
				// message, then cleared so it is not shown again.
				if (exception != null && StringUtils.isNotBlank(exception.getContent())) {
					data.put("messageType", exception.getShowType().getType());
					data.put("message", exception.getContent());
					reportList.getReportCache().clearExceptionMsg(reportView.getPageId());
				}
				getExportProgress().feedbackCustData(data);
			}
		} catch (KDBizException ke) {// 业务异常原样抛出
			getExportProgress().fail(ke.getMessage());
			throw ke;
		} catch (Exception e) {
			log.error("Failed to export. Please check log to analysis", e);
			throw new KDBizException(String.format(ResManager.loadKDString("\u5bfc\u51fa\u5931\u8d25\uff0c\u8bf7\u67e5\u65e5\u5fd7\u5206\u6790\uff0c%s", "ReportExportDataTask_1", BOS_FORM_MVC, new Object[0]), e.getMessage()));
		} finally {
			// This runs on success, stop and error alike, setting isReportExporting and
			// isStopExport back to false so the page can start another export.
			getExportProgress().complete();
			formView.getPageCache().put("isReportExporting", "false");// 导出结束，页面缓存是否正在导出标记为false
			formView.getPageCache().put("isStopExport", "false");// 导出结束，页面缓存是否终止导出标记为false
			formView.getPageCache().saveChanges();
			// The list control's report cache is cleared only when its task parameter asks for
			// release.
			ReportTaskParam taskParam = ((ReportView)formView).getReportCache().getReportTaskParam(formView.getPageId(), REPORT_LIST_AP);
			//执行完释放缓存
			if (taskParam != null && taskParam.isRelease()) {
				((ReportView)formView).getReportCache().clear(formView.getPageId(), REPORT_LIST_AP);
			}
		}
		// stop() is called only after cleanup, and in this case no results were sent.
		if (stopExport) {
			log.info("The export has been terminated and the export results are not returned to the frontend");
			stop();
		}
	}

	private ReportList getReportList() {
		ReportList reportList = null;
		IFormView pView = getParentView();
		if (pView instanceof ReportView) {
			reportList = (ReportList) pView.getControl(REPORT_LIST_AP);
		}
		return reportList;
	}

	/**
	 * The view is cached after the first lookup that finds it. A blank parentpageid returns null
	 * without caching, and a null from the session is looked up again on the next call.
	 */
	private IFormView getParentView() {
		if (parentView == null) {
			String parentPageId = (String) params.get(CUSTPARAM_PARENTPAGEID);
			if (StringUtils.isBlank(parentPageId)) {
				return null;
			}
			parentView = SessionManager.getCurrent().getView(parentPageId);
		}
		return parentView;
	}
	
	private boolean isStopExport(ReportView reportView) {
		// Reads the flag from the distributed form page cache under the key account id +
		// ".pagecache." + page id; only the exact string "true" means stop.
		DistributeSessionlessCache pageCache = CacheFactory.getCommonCacheFactory()
		        .getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
		String isStopExport = (String) pageCache.get(CacheKeyUtil.getAcctId() + ".pagecache." + reportView.getPageId(),
				"isStopExport");
		if ("true".equals(isStopExport)) {
			return true;
		}
		return false;
	}
	
	private int getRowCount(ReportView reportView,ReportList reportList) {
		
		try {
			// A count stored under bos_<list key>_resetDataCount takes priority; a parse or lookup
			// error is logged and the method falls back to the other sources.
			String resetDataCountStr=reportView.getPageCache().get(String.format("bos_%s_resetDataCount",reportList.getKey()));
			if (StringUtils.isNotBlank(resetDataCountStr)) {
				return Integer.parseInt(resetDataCountStr);
			}
		} catch (Exception e) {
			log.info("getRowCount error", e);
		}
		boolean largeData = reportView.isLargeData();
		// For large-data reports the batch task's estimated row count is used when a task result
		// exists; otherwise the list's total record count is used.
		if (largeData) {
			AbstractReportListModel reportModel = reportList.getReportModel();
			ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult) reportModel.getReportTaskResult();
			if (reportTaskResult != null) {
				return reportTaskResult.getBatchLoadInfo().getEstimateTotalRowCount();
			}
		}
		return reportList.getTotalRecords();
	}
	
	/**
	 * Stores the permission context for a download URL in the distributed cache. A URL containing
	 * "id=" is keyed by "ReportTempFileCheckId:" plus the text after the first "id=" (up to any
	 * next one) and kept for 2*60*60. Failing that, a URL containing "attachId=" is keyed by the
	 * attach id and kept for 8*60*60.
	 */
	private void embeddedPermission(String url, Map<String, Object> params) {
		if (StringUtils.isNotBlank(url)) {
			DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
					.getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
			String[] tempFile = url.split("id=");
			String[] attachFile = url.split("attachId=");
			if (tempFile.length > 1) {
				Map<String, Object> refEntitiyMap = new HashMap<>(2);
				String tempFileId = tempFile[1];
				refEntitiyMap.put("entityNum", params.get("entitynumber"));
				refEntitiyMap.put("appId", params.get("appId"));
				refEntitiyMap.put("permissionItemId", params.get("permissionItemId"));
				distributeCache.put("ReportTempFileCheckId:" + tempFileId,
						SerializationUtils.toJsonString(refEntitiyMap), 2 * 60 * 60);
			} else if (attachFile.length > 1) {
				Map<String, Object> refEntitiyMap = new HashMap<>(2);
				String attachId = attachFile[1];
				refEntitiyMap.put("logEntityNum", "report_export");
				refEntitiyMap.put("entityNum", params.get("entitynumber"));
				refEntitiyMap.put("permissionItemId", params.get("permissionItemId"));
				distributeCache.put(attachId, SerializationUtils.toJsonString(refEntitiyMap), 8 * 60 * 60);
			}
		}
	}
}
