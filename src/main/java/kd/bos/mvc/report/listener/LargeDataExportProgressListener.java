/*
 * Tracks the progress of a large data export and acts only while isExportProgressing is true. On
 * each tick it passes the inherited progress value to the event. At 100 or more it reads the
 * download URL and the exception cached for the page. It starts a download if a URL is present,
 * then shows either the exception, in the form its show type selects, or a success notice. It then
 * stops and hides the bar.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;

public class LargeDataExportProgressListener extends ReportProgressListenerBase implements ProgresssListener {

    public LargeDataExportProgressListener(ReportView view) {
        this.view = view;
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        if (!this.isExportProgressing()) {
            return;
        }
        ProgressBar bar = this.view.getControl("progressbarap");
        int progress = this.getProgress();
        if (progress >= 100) {
            String downloadUrl = this.getReportCache().getDownloadUrl(this.getPageId());
            ReportException exception = this.getReportCache().getException(this.getPageId());
            // The download starts even when an exception is also cached, so a file and an error
            // message can both appear.
            if (StringUtils.isNotBlank(downloadUrl)) {
                this.view.download(downloadUrl);
            }
            if (exception != null && StringUtils.isNotBlank(exception.getContent())) {
                if (exception.getShowType() == ReportException.ShowType.SHOW_TIP_NOTIFICATION) {
                    this.view.showTipNotification(exception.getContent());
                } else if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
                    // For this show type the cached content is inserted into a localized template
                    // through String.format.
                    this.view.showErrorNotification(String.format(ResManager.loadKDString("报表导出异常，请查看日志分析: %s", "LargeDataExportProgressListener_1", "bos-form-mvc", new Object[0]), exception.getContent()));
                } else {
                    this.view.showMessage(exception.getContent());
                }
                this.getReportCache().clearExceptionMsg(this.getPageId());
                // The searching flag is reset only on this error path; after a successful export
                // it is left as it was.
                this.view.getPageCache().put("isReportSearching", "false");
            } else if (StringUtils.isNotBlank(downloadUrl)){
                this.view.showSuccessNotification(ResManager.loadKDString("导出成功。", "LargeDataExportProgressListener_0", "bos-form-mvc", new Object[0]));
            }
            evt.setProgress(100);
            bar.stop();
            this.view.setVisible(false, new String[]{"progressbarap"});
        }  else {
            evt.setProgress(progress);
        }
    }

}
