/*
 * A report toolbar operation: ReportView hands it the view, then asks it for the operate option
 * to run the operation with. A null option runs the operation without one.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.mvc.report.ReportView;

/**
 * 报表操作处理接口
 */
public interface IReportOperation {

	void setReportView(ReportView view);

	OperateOption invokeOperation(String operationKey);
}
