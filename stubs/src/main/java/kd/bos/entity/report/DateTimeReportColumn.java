// Stand-in for the host platform's report date-time column with its display mask.
package kd.bos.entity.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.NumberFormatProvider;

public class DateTimeReportColumn extends ReportColumn {
	private static final long serialVersionUID = 1L;

	private String mask;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	/** A date of the row as {its text in the column's mask, the date}; other values as they are. */
	@Override
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		Object value = super.getValue(rowData, numberFormatProvider);
		return value instanceof Date && mask != null ? new Object[] {new SimpleDateFormat(mask).format((Date) value), value} : value;
	}
}
