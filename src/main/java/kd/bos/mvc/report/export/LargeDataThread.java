/*
 * A pool task that builds the Excel content from the view's report list and, when that content is
 * not blank, stores a one-time download link in the report cache.
 */
package kd.bos.mvc.report.export;

import java.util.concurrent.Callable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;

/**
 * 大数据进行Excel导出
 *
 */
public class LargeDataThread implements Callable<Object> {

    private ReportView view;

    public LargeDataThread(ReportView view) {
        this.view = view;
    }

    @Override
    public Object call() throws Exception {
        try {
            ReportList list = view.getReportList();
            String content = list.exportExcel();
            if (StringUtils.isNotBlank(content)) {
                String permissionItemId = ReportExportUtil.getPermissionItemId(view);
                String url = ReportExportUtil.generateOneTimeDownloadLink(view.getEntityId(), permissionItemId, content);
                view.getReportCache().setDownloadUrl(view.getPageId(), url);
            }
        } finally {
            // Progress is set to 100 even when no link was produced, so completion can be reported
            // with an empty URL.
            view.getReportCache().setProgress(view.getPageId(), 100);
        }
        return null;
    }
}
