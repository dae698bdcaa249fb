/*
 * Service entry points that export a report on a page opened in the current session. One form runs
 * the chosen exporter directly and reads back the link it cached. The other runs a named form
 * operation with export flags set, then returns the operation's "url" custom data together with
 * any cached report exception.
 */
package kd.bos.mvc.report.export;

import java.io.Serializable;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;

public class ReportExportServiceImpl implements Serializable {

    protected static final String BOS_FORM_MVC = "bos-form-mvc";
    private static final String BOS_EXPORT_EXCEL_SECONDARY_CONFIRMATION = "bos_exportExcel_secondaryConfirmation";

    public String export(String pageId) {
        ReportView view = (ReportView) SessionManager.getCurrent().getView(pageId);
        // The large-data path never writes this key, so it is cleared first: those views return
        // null, not an earlier export's link, and leave the link in the report cache.
        view.getPageCache().remove("report_exp_downloadfileurl");
        ReportExportManager.export(view);
        return view.getPageCache().get("report_exp_downloadfileurl");
    }

    public ReportExportResult export(String pageId, String operationKey) {

        // A blank page id or operation key fails at once with a business exception, before any
        // view lookup.
        if (StringUtils.isBlank(pageId) || StringUtils.isBlank(operationKey)) {
            throw new KDBizException(ResManager.getKDString("ReportExportServiceImpl_0", BOS_FORM_MVC));
        }

        IFormView view = SessionManager.getCurrent().getView(pageId);

        if (!(view instanceof ReportView)) {
            throw new KDBizException(ResManager.getKDString("ReportExportServiceImpl_1", BOS_FORM_MVC));
        }

        ReportView reportView = (ReportView) view;
        // The export flag is set both in the thread cache and as an operation variable, and
        // secondary confirmation is set to true, so that code reached through the operation can
        // read them.
        ThreadCache.put("bos_export_invoke", true);
        OperateOption oprOpt = OperateOption.create();
        oprOpt.setVariableValue("SpecialDataPerm_CurrentAppId", reportView.getFormShowParameter().getAppId());
        oprOpt.setVariableValue(BOS_EXPORT_EXCEL_SECONDARY_CONFIRMATION, "true");
        oprOpt.setVariableValue("bos_export_invoke","true");
        OperationResult operationResult = reportView.invokeOperation(operationKey, oprOpt);
        String url = null;
        // A null result leaves the URL null, but the cached exception is still returned.
        if (null != operationResult) {
            Map<String, String> customData = operationResult.getCustomData();
            url = customData.get("url");
        }
        return new ReportExportResult(url, reportView.getReportCache().getException(view.getPageId()));
    }
}
