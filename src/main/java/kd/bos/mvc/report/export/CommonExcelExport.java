/*
 * Exports a report's list to Excel in one synchronous pass. The list produces the file content,
 * which becomes a one-time download link tied to the view's entity and permission item. export()
 * also sends the link to the client, caches it on the page and reports the outcome, while
 * exportExcel() only returns the link.
 */
package kd.bos.mvc.report.export;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.report.ReportList;

public class CommonExcelExport extends AbstractReportExport {

    @Override
    public void export() {
        // When the list returns blank content, nothing is downloaded or reported and the method
        // ends silently.
        ReportList list = view.getReportList();
        String content = list.exportExcel();
        if (StringUtils.isNotBlank(content)) {
            String permissionItemId = ReportExportUtil.getPermissionItemId(view);
            String url = ReportExportUtil.generateOneTimeDownloadLink(view.getEntityId(), permissionItemId, content);
            view.download(url);
            // The link is stored under this key so that ReportExportServiceImpl.export(String) can
            // read it back after the call.
            view.getPageCache().put("report_exp_downloadfileurl", url);

            // An exception cached for this page takes the place of the success notice. Its show
            // type chooses between a notification, an error dialog and a plain message.
            ReportException exception = view.getReportCache().getException(view.getPageId());
            if (exception != null && StringUtils.isNotBlank(exception.getContent())) {
                if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
                    view.showErrorNotification(exception.getContent());
                } else if (exception.getShowType() == ReportException.ShowType.SHOW_ERROR_MESSAGE){
                    view.showErrMessage(exception.getContent(), ResManager.loadKDString("导出失败。", "CommonExcelExport_1", "bos-form-mvc"));
                }else {
                    view.showMessage(exception.getContent());
                }
                //异常已经显示,就清空
                view.getReportCache().clearExceptionMsg(view.getPageId());
                return;
            }

            view.showSuccessNotification(ResManager.loadKDString("导出成功。", "CommonExcelExport_0", "bos-form-mvc"));
        }
    }

    @Override
    public String exportExcel() {
        if (null != view) {
            ReportList list = view.getReportList();
            if (null != list) {
                String url = list.exportExcel();
                String permissionItemId = ReportExportUtil.getPermissionItemId(view);
                return ReportExportUtil.generateOneTimeDownloadLink(view.getEntityId(), permissionItemId, url);
            }
        }
        return null;
    }
}
