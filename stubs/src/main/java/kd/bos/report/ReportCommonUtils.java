// Stand-in for the host platform's helpers shared by report pages (messages, row counts, export progress).
package kd.bos.report;

import java.util.Map;

import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportMessage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class ReportCommonUtils {
	/** Shows the message the last query left for the page, if any. */
	public static void showQueryMessage(IFormView view, IReportCache cache) {
		ReportMessage message = cache.getMessage(view.getPageId());
		if (message != null && message.getContent() != null && !message.getContent().isEmpty()) {
			view.showTipNotification(message.getContent());
		}
	}

	/** The rows of the last result of a report grid. */
	public static int getRowCount(IFormView view, String listKey) {
		ReportList list = view.getControl(listKey);
		return list == null ? 0 : list.getTotalRecords();
	}

	/** Opens the export progress form over the report. */
	public static void showExportProgress(IFormView view, Map<String, Object> customParams) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_exporting");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		customParams.forEach(parameter::setCustomParam);
		parameter.setCustomParam("ListPageId", view.getPageId());
		view.showForm(parameter);
	}
}
