/*
 * Registers the report page's listeners while the view initialises: the query and large-data
 * export progress listeners on the progress bar, the view as node-click listener of the tree and
 * as row-click listener of the left list. Controls the page does not have are skipped.
 */
package kd.bos.mvc.report.listener;

import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

public class ReportListenerManager {

	private static final String CONTROL_PROGRESSBARAP = "progressbarap";

	private ReportView view;

	public ReportListenerManager(ReportView view) {
		this.view = view;
	}

	public void addReportListener() {
		ProgressBar bar = view.getControl(CONTROL_PROGRESSBARAP);
		if (bar != null) {
			bar.addProgressListener(new AsynQueryProgressListener(view));
			bar.addProgressListener(new LargeDataExportProgressListener(view));
		}
		ReportTree tree = view.getReportTree();
		if (tree != null) {
			tree.addTreeNodeClickListener(view);
		}
		ReportList leftList = view.getLeftList();
		if (leftList != null) {
			leftList.addRowClickListener(view);
		}
	}
}
