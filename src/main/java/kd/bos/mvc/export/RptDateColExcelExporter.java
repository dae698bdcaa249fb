/*
 * Date report column exporter: when the read value is an array, it exports the first element's
 * string and picks a cell style from the column's mask. Only the masks yyyy-MM-dd and yyyy/MM/dd
 * get a dedicated date style, cached per mask, with style index 5. A non-date column or a blank
 * mask uses the common style with index 3, and any other mask leaves the cell without a style.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.DateTimeReportColumn;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;

/**
 * 日期类型的 ColExcelExporter
 *
 */
class RptDateColExcelExporter extends RptColExcelExporter {

	/**
	 * mask值 -> cellStyle
	 */
	private Map<String, CellStyle> dateStyle = null;

	public RptDateColExcelExporter(IColumn column) {
		super(column);
	}
	
	@Override
	protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
		// Non-array values pass through unchanged and keep the style that getValue cleared.
		if(value instanceof Object[]) {
			Object[] val = (Object[]) value;
			value = val[0].toString();
			cellStyle = getDateStyle();
		}
		return value;
	}
	
	private CellStyle getDateStyle(){
		// 判断报表列mask格式以及列类型,获取格式样式
		IColumn column = this.getColumn();
		if (!(column instanceof DateTimeReportColumn)) {
			indexOldStyle = 3;
			return this.getCommonStyle();
		}
		DateTimeReportColumn dateColumn = (DateTimeReportColumn) column;
		String mask = dateColumn.getMask();

		if (StringUtils.isBlank(mask)) {
			indexOldStyle = 3;
			return this.getCommonStyle();
		}
		// 目前仅支持 mask = yyyy-MM-dd;yyyy/MM/dd 两种格式, 样式索引也是用 5
		else if (StringUtils.equals(mask, "yyyy/MM/dd") || StringUtils.equals(mask, "yyyy-MM-dd")) {
			// The map is created on first use.
			if (dateStyle == null) {
				dateStyle = new HashMap<>(16);
			}
			CellStyle dateCellStyle = dateStyle.get(mask);
			if (dateStyle.get(mask) == null) {
				// 构建新的日期格式样式
				dateCellStyle = this.getWb().createCellStyle();
				DataFormat format = this.getWb().createDataFormat();
				// The mask is passed to POI unchanged as the Excel data format.
				dateCellStyle.setDataFormat(format.getFormat(mask));
				String align=super.getAlign();
				dateCellStyle.setAlignment(getAlignment(align));
				dateStyle.put(mask, dateCellStyle);
			}
			// Borders are set again on every call, including for a style taken from the cache.
			RptDateColExcelExporter.setCommonStyle(dateCellStyle);
			indexOldStyle = 5;
			return dateCellStyle;
		} else {
			// 其他格式不设置样式
			return null;
		}
	}

	private static void setCommonStyle(CellStyle cellStyle) {
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
	}
}
