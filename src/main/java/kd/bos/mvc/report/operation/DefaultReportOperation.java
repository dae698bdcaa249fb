/*
 * The operation used for every key without its own handler: it adds no option, so the operation
 * runs through the plain form path.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;

public class DefaultReportOperation extends ReportOpertion {

	@Override
	public OperateOption invokeOperation(String operationKey) {
		return null;
	}
}
