/*
 * Drives the report query progress bar and reacts only while no export is in progress, the
 * opposite check to the export listener, so for a given state only one of them proceeds. On each
 * tick it passes the inherited progress value to the event. At 100 or more it shows the exception
 * cached for the page if there is one, or else shows the data. It then stops and hides the bar and
 * clears the page's searching flag and task id.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportCommonUtils;

public class AsynQueryProgressListener extends ReportProgressListenerBase implements ProgresssListener {

    public AsynQueryProgressListener(ReportView view) {
        this.view = view;
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Returning here leaves the event's progress untouched, so the bar keeps whatever the
        // export listener sets.
        if (this.isExportProgressing() ) {
            return;
        }
        ProgressBar bar = this.view.getControl("progressbarap");
        int progress = this.getProgress();
        // Values above 100 are clamped to 100 on the event, and this branch performs the one-time
        // completion steps.
        if (progress >= 100) {
            evt.setProgress(100);
            ReportException exception = reportCache.getException(this.getPageId());
            // A cached exception with blank content counts as no error, so the data is shown
            // instead.
            if (exception != null && !StringUtils.isBlank(exception.getContent())) {
                if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
                    this.view.showErrorNotification(exception.getContent());
                }else if (exception.getShowType() == ReportException.ShowType.SHOW_ERROR_MESSAGE) {
                    this.view.showErrMessage(exception.getContent(),ResManager.loadKDString("报表查询异常:", "AsynQueryProgressListener_0", "bos-form-mvc", new Object[0]));
                }else{
                    this.view.showMessage(exception.getContent());
                }
                // Clearing the cached exception keeps the same message from being shown again on
                // the next query.
                this.getReportCache().clearExceptionMsg(this.getPageId());
            } else {
                ReportCommonUtils.showQueryMessage(view, reportCache);
                this.view.showData();
            }
            bar.stop();
            // These completion resets run on both the error path and the data path.
            this.view.getPageCache().put("isReportSearching", "false");
            this.view.getPageCache().remove("taskId");
            this.view.setVisible(false, new String[]{"progressbarap"});
        } else {
            evt.setProgress(progress);
        }
    }
}
