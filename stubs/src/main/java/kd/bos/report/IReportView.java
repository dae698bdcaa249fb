// Stand-in for the host platform's report page view contract.
package kd.bos.report;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;

public interface IReportView extends IFormView {
	boolean isAsynQuery();

	ReportQueryParam getQueryParam();

	FormOperate getFormOperate();

	List<Control> getControls();

	void refresh();

	/** Hears the progress of an export in percent. */
	void setProgress(int percent);
}
