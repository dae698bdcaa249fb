// Stand-in for the host platform's report grid column: a field key with its type ("text", "decimal", "date"...) and display settings.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.format.FormatObject;

public class ReportColumn extends AbstractReportColumn implements IColumn {
	private static final long serialVersionUID = 1L;

	private String fieldType = "text";
	private String dateIndex;
	private String entityId;
	private String refBasedataProp;
	private String displayProp;
	private String currencyField;
	private String measureUnitField;
	private String formula;
	private int scale = 2;
	private boolean noDisplayScaleZero;
	private boolean picture;
	private boolean refOrg;
	private String orgFuncs;
	private boolean desensitized;
	private LocaleString width;
	private ColumnStyle style;
	private String tableHeaderCellBackColor;
	private int checkBoxReportShowStyle;
	private String oTitleReport;
	private String xTitleReport;
	private transient DynamicProperty fieldProperty;
	private transient FormatObject userFormat;

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(String dateIndex) {
		this.dateIndex = dateIndex;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public String getCurrencyField() {
		return currencyField;
	}

	public void setCurrencyField(String currencyField) {
		this.currencyField = currencyField;
	}

	public String getMeasureUnitField() {
		return measureUnitField;
	}

	public void setMeasureUnitField(String measureUnitField) {
		this.measureUnitField = measureUnitField;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	public boolean isPicture() {
		return picture;
	}

	public void setPicture(boolean picture) {
		this.picture = picture;
	}

	public boolean isRefOrg() {
		return refOrg;
	}

	public void setRefOrg(boolean refOrg) {
		this.refOrg = refOrg;
	}

	public String getOrgFuncs() {
		return orgFuncs;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}

	public boolean isDesensitized() {
		return desensitized;
	}

	public void setDesensitized(boolean desensitized) {
		this.desensitized = desensitized;
	}

	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public ColumnStyle getStyle() {
		return style;
	}

	public void setStyle(ColumnStyle style) {
		this.style = style;
	}

	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
		this.tableHeaderCellBackColor = tableHeaderCellBackColor;
	}

	public int getCheckBoxReportShowStyle() {
		return checkBoxReportShowStyle;
	}

	public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
		this.checkBoxReportShowStyle = checkBoxReportShowStyle;
	}

	public String getOTitleReport() {
		return oTitleReport;
	}

	public void setOTitleReport(String oTitleReport) {
		this.oTitleReport = oTitleReport;
	}

	public String getXTitleReport() {
		return xTitleReport;
	}

	public void setXTitleReport(String xTitleReport) {
		this.xTitleReport = xTitleReport;
	}

	public DynamicProperty getFieldProperty() {
		return fieldProperty;
	}

	public void setFieldProperty(DynamicProperty fieldProperty) {
		this.fieldProperty = fieldProperty;
	}

	public FormatObject getUserFormat() {
		return userFormat;
	}

	public void setUserFormat(FormatObject userFormat) {
		this.userFormat = userFormat;
	}

	/** The row's value of this column; a basedata value as {id, display text}. */
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		Object value = rowData.get(getFieldKey());
		if (value instanceof DynamicObject) {
			DynamicObject ref = (DynamicObject) value;
			return new Object[] {ref.getPkValue(), ref.get(displayProp == null ? "name" : displayProp)};
		}
		return value;
	}

	/** The value as the grid shows it: decimals at the column's scale. */
	public Object formatCell(DynamicObject rowData, Object value, NumberFormatProvider numberFormatProvider) {
		if (value instanceof BigDecimal && ("decimal".equals(fieldType) || "amount".equals(fieldType)
				|| "price".equals(fieldType) || "qty".equals(fieldType))) {
			return ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);
		}
		return value;
	}
}
