/*
 * Base exporter for report columns. getValue is a fixed pipeline of read, then format, then
 * desensitize, and subclasses override only readValue or formatValue. It also builds Apache POI
 * cell styles on the workbook set by the factory and caches them per exporter, so a column reuses
 * a style instead of creating one per cell. Every style it builds has thin borders on all four
 * sides.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.ReportColumn;
import kd.bos.lang.Lang;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

class RptColExcelExporter extends ColExcelExporter {

	private SXSSFWorkbook wb;
	/**
	 * Keyed by precision, align and the final format string joined with spaces; formulaStyles is
	 * keyed by "FORMULA_" plus align.
	 */
	private Map<String, CellStyle> decimalStyles = new HashMap<>();
	private Map<String, CellStyle> formulaStyles = new HashMap<>();
	private CellStyle commonStyle = null;

	public RptColExcelExporter(IColumn column) {
		super(column);
	}
	public ReportColumn getReportColumn() {
		return (ReportColumn)this.getColumn();
	}

	@Override
	public final Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		// readValue goes through super.getValue, which clears cellStyle and the style index, so
		// formatValue may then set them for this cell only.
		Object value = readValue(rowData, numberFormatProvider);
		value = formatValue(rowData, numberFormatProvider, value);
		value = desensitizeValue(rowData, value);
		return value;
	}

	protected Object readValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		return super.getValue(rowData, numberFormatProvider);
	}

	protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		return value;
	}
	
	protected Object desensitizeValue(DynamicObject rowData, Object value){
		// Values are masked only when both the column-level flag from the factory and the per-row
		// check pass.
		if (getReportColumn() != null && getReportColumn().isDesensitized()) {
			String operateType = "EXPORT";
			boolean isDesensitizeField = false;
			IDataEntityProperty thisFieldProp = getReportColumn().getFieldProperty();
			if (thisFieldProp != null) {
				isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(
						thisFieldProp,
						Lang.get().toString(), operateType,rowData);
			}

			if (isDesensitizeField){
				// Array values are masked element by element in place, so the same array comes
				// back with masked contents.
				if (value instanceof Object[]) {
					Object[] val =  (Object[])value;
					for (int i = 0; i < val.length; i++) {
						val[i] = PrivacyCenterUtils.getDesensitizeValue(
								thisFieldProp, Lang.get().toString(),
								operateType, rowData, val[i]);
					}
				} else {
					value = PrivacyCenterUtils.getDesensitizeValue(
							thisFieldProp, Lang.get().toString(), operateType,
							rowData, value);
				}
			}
			return value;
		}
		return value;
	}

	public SXSSFWorkbook getWb() {
		return this.wb;
	}

	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	public CellStyle getCommonStyle() {
		if (commonStyle == null) {
			// Built once per exporter using the column's align; setWb must have run first.
			commonStyle = wb.createCellStyle();
			setCommonStyle(commonStyle);
			String align=super.getAlign();
			commonStyle.setAlignment(getAlignment(align));
		}
		return commonStyle;
	}

	public CellStyle getFormulaStyle(String align) {
		String style = "FORMULA_" + align;
		CellStyle formulaStyle = formulaStyles.get(style);
		if (formulaStyle == null) {
			formulaStyle = wb.createCellStyle();
			setCommonStyle(formulaStyle);
			// Data format index 0 is POI's built-in General format.
			formulaStyle.setDataFormat((short)0);
			formulaStyle.setAlignment(getAlignment(align));
			formulaStyles.put(style, formulaStyle);
		}
		return formulaStyle;
	}

	
	public CellStyle getDecimalStyle(int precision, String align){
	    return getDecimalStyle(precision, align, null);
	}

	/**
	 * @param precision 精度，目前指小数位数
	 * @param align 对齐方式,left/center/right 
	 * @return 获取数字类型的cellstyle
	 */
	CellStyle getDecimalStyle(int precision, String align, String format) {
	    if(StringUtils.isEmpty(format)) {
	        // The default is an accounting-style pattern with two decimals.
	        format = "_(#,##0.00_);_(-#,##0.00_)";
	    }
	    // Every ".00" becomes a dot followed by precision zeros, or is removed when precision is
	    // zero or less. For example, precision 3 gives "_(#,##0.000_);_(-#,##0.000_)" and
	    // precision 0 gives "_(#,##0_);_(-#,##0_)".
	    format = format.replaceAll( "\\.00", precision > 0 ? String.format(".%0" + precision + "d", 0) : "");
		// The key includes the rewritten format, so the same precision with different custom
		// formats gets separate styles.
		CellStyle decimalStyle = decimalStyles.get(precision + " " + align + " " + format);
		if(decimalStyle == null) {
			decimalStyle = wb.createCellStyle();
			setCommonStyle(decimalStyle);
			decimalStyle.setDataFormat(wb.createDataFormat().getFormat(format));
			decimalStyle.setAlignment(getAlignment(align));
			
			decimalStyles.put(precision + " " + align + " " + format, decimalStyle);
		}
		
	    return decimalStyle;
	}

	private static void setCommonStyle(CellStyle cellStyle) {
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
	}

	HorizontalAlignment getAlignment(String align) {
		try {
			// Matches POI's HorizontalAlignment names case-insensitively, so "center" gives
			// CENTER. Any unknown value, such as "default" or null, gives GENERAL.
			return HorizontalAlignment.valueOf(align.toUpperCase());
		}catch (Throwable e){
			// 无法识别的对齐方式（如 default）使用 GENERAL
			return HorizontalAlignment.GENERAL;
		}
	}

}
