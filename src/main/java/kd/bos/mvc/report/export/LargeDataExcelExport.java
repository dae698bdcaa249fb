/*
 * Runs a large-data Excel export in the background. The calling thread resets the page's progress
 * state in the report cache, shows a progress display and hands a LargeDataThread to a shared
 * pool. That task later writes the download link and 100% progress back to the same cache. Neither
 * entry point returns a link, so callers must read the result from the cache.
 */
package kd.bos.mvc.report.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.ProgressBar;
import kd.bos.report.ReportCommonUtils;
import kd.bos.report.ReportList;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 大数据异步导出Excel
 *
 */
public class LargeDataExcelExport extends AbstractReportExport {

    private static final String CONTROL_PROGRESSBARAP = "progressbarap";
    private static final String PROGRESSTYPE_EXPORT = "export";
    /**
     * 最大并发量
     */
    private static final int MAX_THREADS = 4;
    /**
     * The pool is static, so every instance shares it and it has at most MAX_THREADS worker
     * threads.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("LargeDataExcelExport", MAX_THREADS);

    @Override
    public void export() {
        ReportList list = view.getReportList();
        // Row 1 is checked to see whether a query has filled the model. If it is empty, the user
        // gets a tip and no task starts.
        DynamicObject rowData = list.getReportModel().getRowData(1);
        if (null == rowData) {
            view.showTipNotification(ResManager.loadKDString("暂无数据，请先进行查询再尝试导出。", "LargeDataExcelExport_0", "bos-form-mvc"));
            return;
        }
        // 表示当前在进行Excel的导出操作
        view.setProgress(0);
        view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_EXPORT);
        view.getReportCache().setProgress(view.getPageId(), 0);
        // Clearing the old link stops anyone reading the cache from picking up the previous file
        // before the new task finishes.
        view.getReportCache().setDownloadUrl(view.getPageId(), "");
        showProgress();

        // The current RequestContext is submitted to the pool together with the task.
        threadPool.submit(new LargeDataThread(view), RequestContext.get());
    }

    @Override
    public String exportExcel() {
        // 表示当前在进行Excel的导出操作
        view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_EXPORT);
        view.getReportCache().setProgress(view.getPageId(), 0);
        view.getReportCache().setDownloadUrl(view.getPageId(), "");
        threadPool.submit(new LargeDataThread(view), RequestContext.get());
        return null;
    }

    private void showProgress() {
        String showProgessForm = view.getPageCache().get("bos_export_showprogessform");
        // Only the exact string "false" chooses the inline progress bar on this form. A missing
        // entry or any other value opens the separate export progress display, passing the row
        // count of reportlistap.
        if (StringUtils.equals("false", showProgessForm)){
            view.setVisible(true, CONTROL_PROGRESSBARAP);
            ProgressBar bar = (ProgressBar) view.getControl(CONTROL_PROGRESSBARAP);
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.setFieldProperty(bar.getKey(), "percent", 0);
            bar.start();
        } else {
            Map<String, Object> customParams = new HashMap<>(2);
            customParams.put("bos_export_type", "exportexcel");
            customParams.put("bos_report_dataCount", ReportCommonUtils.getRowCount(view, "reportlistap"));
            ReportCommonUtils.showExportProgress(view, customParams);
        }
    }
}
