/*
 * Exports a combo field column of a report: a stored item value is written as the item's caption.
 * An array value is reduced to its first element first. A multi-select value, stored as the item
 * values between commas (",A,B,"), becomes the captions joined with commas. A value that names no
 * item is written as it is.
 */
package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;

class RptComboColExporter extends RptColExcelExporter {

	private static final String SEPARATOR = ",";

	public RptComboColExporter(IColumn column) {
		super(column);
	}

	@Override
	protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		if (value instanceof Object[]) {
			Object[] val = (Object[]) value;
			value = val.length > 0 ? val[0] : null;
		}
		if (value == null || !(getReportColumn().getFieldProperty() instanceof ComboProp)) {
			return value;
		}
		ComboProp comboProp = (ComboProp) getReportColumn().getFieldProperty();
		String text = value.toString();
		if (!(comboProp instanceof MulComboProp)) {
			return comboProp.getItemByName(text);
		}
		List<String> captions = new ArrayList<>();
		for (String itemValue : text.split(SEPARATOR)) {
			if (StringUtils.isNotBlank(itemValue)) {
				captions.add(comboProp.getItemByName(itemValue));
			}
		}
		return String.join(SEPARATOR, captions);
	}
}
