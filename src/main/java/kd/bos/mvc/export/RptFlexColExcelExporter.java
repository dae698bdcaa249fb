/*
 * Exports a flex field column as text: a FlexValueFormatter renders each row's value, and several
 * display parts are joined with semicolons. The format context must be set before the first
 * readValue, because the formatter is created lazily from it and then reused.
 */
package kd.bos.mvc.export;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;

class RptFlexColExcelExporter extends RptColExcelExporter {

	private FlexProp flexProp;
	private FieldFormatContext formatContext;
	private FlexValueFormatter flexFormatter;

	public RptFlexColExcelExporter(IColumn column) {
		super(column);
		this.flexProp = (FlexProp) ((ReportColumn)column).getFieldProperty();
	}

	public FieldFormatContext getFormatContext() {
		return formatContext;
	}

	public void setFormatContext(FieldFormatContext formatContext) {
		this.formatContext = formatContext;
	}

	public FlexValueFormatter getFlexFormatter() {
		// Created once on first use with whatever context is set at that moment; setting a new
		// context later does not reach it.
		if (this.flexFormatter == null) {
			this.flexFormatter = new FlexValueFormatter(formatContext,this.getColumn().getFieldKey());
		}
		return this.flexFormatter;
	}

	@Override
	protected Object readValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		Object value = null;
		FlexValueFormatter flexFormatter = this.getFlexFormatter();
		Object list = flexFormatter.getDisplayValueForReport(rowData,flexProp,flexProp.getBasePropertyKey());
		// A list of display parts becomes one string such as "a;b"; anything else, including null,
		// is returned unchanged.
		if (list instanceof ArrayList) {
			value = String.join(";", (ArrayList) list);
		}else {
			value = list;
		}
		return value;
	}

}
