/*
 * Base of the report operations: it keeps the view set by ReportView before each invocation.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.mvc.report.ReportView;

public abstract class ReportOpertion implements IReportOperation {

	protected ReportView view;

	@Override
	public void setReportView(ReportView view) {
		this.view = view;
	}

	@Override
	public abstract OperateOption invokeOperation(String operationKey);
}
