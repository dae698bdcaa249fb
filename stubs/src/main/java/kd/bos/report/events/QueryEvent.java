// Stand-in for the host platform's event that lets report plug-ins check or cancel a query.
package kd.bos.report.events;

import kd.bos.entity.report.ReportQueryParam;

public class QueryEvent {
	private ReportQueryParam queryParam;
	private boolean cancel;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
