/*
 * Controller of a report page. It runs the page's calls like any form controller; the report
 * query itself is started through the view (ReportView.refresh).
 */
package kd.bos.mvc.report;

import kd.bos.mvc.form.FormController;

/**
 * 报表界面控制器
 */
public class ReportController extends FormController {

	public ReportController(ReportView view) {
		super(view);
	}
}
