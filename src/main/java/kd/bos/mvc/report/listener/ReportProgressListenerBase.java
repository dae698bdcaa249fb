/*
 * Shared state of the report progress listeners: the report view and the report cache, which is
 * taken from the view on first use. Progress and progress type are read from that cache under the
 * view's page id; the type "export" marks a running export, any other type a query.
 */
package kd.bos.mvc.report.listener;

import kd.bos.entity.report.IReportCache;
import kd.bos.mvc.report.ReportView;

public class ReportProgressListenerBase {

	private static final String PROGRESSTYPE_EXPORT = "export";

	protected ReportView view;

	protected IReportCache reportCache;

	public IReportCache getReportCache() {
		if (reportCache == null) {
			reportCache = view.getReportCache();
		}
		return reportCache;
	}

	public String getPageId() {
		return view.getPageId();
	}

	public int getProgress() {
		return getReportCache().getProgress(getPageId());
	}

	public boolean isExportProgressing() {
		return PROGRESSTYPE_EXPORT.equals(getReportCache().getProgressType(getPageId()));
	}
}
