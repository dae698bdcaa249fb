// Stand-in for the host platform's root container of a report page.
package kd.bos.report;

import kd.bos.form.container.FormRoot;

public class ReportForm extends FormRoot {
	private boolean asynQuery;

	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}
}
