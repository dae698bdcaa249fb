// Stand-in for the host platform's cache of a report column's enum filter items.
package kd.bos.report.filter;

import kd.bos.report.ReportList;

public class ReportColumnEnumFilter {
	private final ReportList reportList;

	public ReportColumnEnumFilter(ReportList reportList) {
		this.reportList = reportList;
	}

	/** This host keeps no enum filter items, so there is nothing to clear. */
	public void clearEnumFilterItemFullCache() {
	}

	public void clearLoadCache() {
	}
}
