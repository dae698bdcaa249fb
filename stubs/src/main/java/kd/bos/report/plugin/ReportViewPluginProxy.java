// Stand-in for the host platform's relay of report query events to report plug-ins.
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.report.events.QueryEvent;

public class ReportViewPluginProxy extends FormViewPluginProxy {
	public void fireVerifyQuery(QueryEvent e) {
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
	}

	public void fireProcessRowData(String ctrlId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
	}
}
