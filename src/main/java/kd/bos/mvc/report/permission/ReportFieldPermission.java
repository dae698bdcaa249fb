/*
 * Applies the user's field permissions to a report page: the columns of the report lists whose
 * field the user may not read are hidden, at any nesting depth, and so are the filter fields of
 * the same keys. The unreadable fields come from the list permission service for the report's
 * entity and business app.
 */
package kd.bos.mvc.report.permission;

import java.util.List;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListPermissionService;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;

public class ReportFieldPermission {

	private ReportView view;

	public ReportFieldPermission(ReportView view) {
		this.view = view;
	}

	public void setFieldsControlWithPerm() {
		Set<String> canNotReadFields = ListPermissionService.getCanNotReadFields(
				ShowFormHelper.getBizAppId(view.getFormShowParameter()), view.getEntityId(), null);
		if (canNotReadFields == null || canNotReadFields.isEmpty()) {
			return;
		}
		hideColumns(view.getLeftList(), canNotReadFields);
		hideColumns(view.getReportList(), canNotReadFields);
		view.setVisible(Boolean.FALSE, canNotReadFields.toArray(new String[0]));
	}

	private void hideColumns(ReportList reportList, Set<String> canNotReadFields) {
		if (reportList != null) {
			hideColumns(reportList.getColumns(), canNotReadFields);
		}
	}

	private void hideColumns(List<AbstractReportColumn> columns, Set<String> canNotReadFields) {
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumn) {
				if (canNotReadFields.contains(((ReportColumn) column).getFieldKey())) {
					((ReportColumn) column).setHide(true);
				}
			} else if (column instanceof ReportColumnGroup) {
				hideColumns(((ReportColumnGroup) column).getChildren(), canNotReadFields);
			}
		}
	}
}
