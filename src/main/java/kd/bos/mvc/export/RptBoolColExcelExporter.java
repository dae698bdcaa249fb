/*
 * Exports a check box column of a report as text. Display style 0 writes a check mark for true and
 * nothing for false; style 1 writes the column's own true or false title, or a localised yes or no
 * when the column has none. Other styles, other field types and non-Boolean values are written as
 * they are; an array value is reduced to its first element first.
 */
package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.ReportColumn;

class RptBoolColExcelExporter extends RptColExcelExporter {

	private static final String BOS_FORM_MVC = "bos-form-mvc";

	private static final String CHECKBOX = "checkbox";

	public RptBoolColExcelExporter(IColumn column) {
		super(column);
	}

	@Override
	protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		if (value instanceof Object[]) {
			Object[] val = (Object[]) value;
			value = val.length > 0 ? val[0] : null;
		}
		ReportColumn reportColumn = getReportColumn();
		if (!CHECKBOX.equals(reportColumn.getFieldType()) || !(value instanceof Boolean)) {
			return value;
		}
		boolean checked = ((Boolean) value).booleanValue();
		if (reportColumn.getCheckBoxReportShowStyle() == 0) {
			return checked ? "\u221A" : null;
		} else if (reportColumn.getCheckBoxReportShowStyle() == 1) {
			if (checked) {
				return reportColumn.getOTitleReport() == null
						? ResManager.loadKDString("是", "GridExcelExporter_0", BOS_FORM_MVC, new Object[0])
						: reportColumn.getOTitleReport();
			}
			return reportColumn.getXTitleReport() == null
					? ResManager.loadKDString("否", "GridExcelExporter_1", BOS_FORM_MVC, new Object[0])
					: reportColumn.getXTitleReport();
		}
		return value;
	}
}
