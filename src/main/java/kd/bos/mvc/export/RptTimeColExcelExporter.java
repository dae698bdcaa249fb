/*
 * Exports a time field column, passing each value through unformatted, except that an array value
 * is reduced to its first element.
 */
package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.ReportColumn;

class RptTimeColExcelExporter extends RptColExcelExporter {

	private TimeProp timeProp;
	public RptTimeColExcelExporter(IColumn column) {
		super(column);
		this.timeProp = (TimeProp)((ReportColumn)column).getFieldProperty();
	}
	
	@Override
    protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		// Array values carry the time at index 0.
		if (value instanceof Object[]) {
			Object[] val = (Object[]) value;
			value = val[0];
		}
		return value;
	}

}
