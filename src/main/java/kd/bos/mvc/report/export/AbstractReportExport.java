/*
 * Base of the report exporters: it holds the report view the exporter works on, which
 * ReportExportManager sets before calling export or exportExcel.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public abstract class AbstractReportExport implements IReportExport {

	protected ReportView view;

	@Override
	public void setReportView(ReportView view) {
		this.view = view;
	}

	@Override
	public abstract void export();
}
