/*
 * Prepares the operate option for the report's multi-field sort dialog: the report list's columns
 * in serialized form, the entity id and the list key. It returns null when the view has no report
 * list.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.report.ReportList;

public class ReportMultiFieldSortOperation extends ReportOpertion {

	@Override
	public OperateOption invokeOperation(String operationKey) {
		ReportList reportList = view.getReportList();
		if (reportList == null) {
			return null;
		}
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(reportList.getColumns()));
		operateOption.setVariableValue("entityId", view.getEntityId());
		operateOption.setVariableValue("controlKey", reportList.getKey());
		return operateOption;
	}
}
