/*
 * Writes report grid data into a streaming Excel sheet, one page of rows per export call. The
 * first call (loopTimes 0) writes a title row, an optional search-condition row and a multi-row
 * header built from nested column groups. Header cells hold field keys at first, so that
 * neighbours with equal keys can be merged; they are then renamed to captions. Every call appends
 * body rows at an offset computed from the page index and page size, and formats each cell through
 * a per-column exporter or the flex-column split service. endExport must run after the last page
 * to finish the merge rules and hide unused flex sub-columns.
 */
package kd.bos.mvc.export;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.IColumn;
import kd.bos.entity.IColumnGroup;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.report.ReportList;
import kd.bos.report.events.MergeColumnRule;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.service.ServiceFactory;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Keeps per-export state between calls: style caches, header rows and flex bookkeeping. setWb,
 * setReportList, setLoopTimes and setSize must be set before each export call.
 */
public class GridExcelExporter<T extends IBaseColumn> implements IExporter<T> {
	private static final Log log = LogFactory.getLog(GridExcelExporter.class);
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
	private static final int MAX_SEARCH_CONDITION_LENGTH = 10000;

	/**
	 * Rebuilt on every getHeadColumnStyle call, so each header cell gets its own style object; the
	 * field only keeps the latest one.
	 */
	private XSSFCellStyle headColumnStyle = null;

	/**
	 * Created lazily by getCommonStyle and then reused for the whole workbook.
	 */
	private CellStyle commonStyle = null;

	/**
	 * Header rows in top-to-bottom order; index 0 sits at sheet row filterRows. Its size is the
	 * header depth used to place body rows and to size the merge grid.
	 */
	private List<SXSSFRow> headRows = new ArrayList<>();

	/**
	 * Next free header column while createHeadColumn recurses. Once the header is built it equals
	 * the number of leaf header columns and bounds the merge and rename loops.
	 */
	private int colIndex = 0;

	/**
	 * Sheet row after the last body row written so far; endExport passes it to each merge rule's
	 * end.
	 */
	private int rowIndex = 0;

	/**
	 * Parallel to colExporters: the column at position i is served by the exporter at position i,
	 * which getCommonReportColumnValue finds through indexOf.
	 */
	private List<IColumn> columns;

	private List<ColExcelExporter> colExporters;

	private String caption;

	private String searchCondition;

	/**
	 * Field keys mapped to true are columns the user has hidden; they are skipped in the title
	 * width, the header and the body.
	 */
	private Map<String, Boolean> map = new HashMap<>();

	/**
	 * 行级样式
	 */
	private List<RowCellStyle> rowCellStyles = new ArrayList<>();

	private List<RowCellStyle> getRowCellStyles() {
		return rowCellStyles;
	}

	/**
	 * Maps a row's fseq value to the position of its RowCellStyle in rowCellStyles; filled at the
	 * start of each export call.
	 */
	private Map<Integer, Integer> rowStyleMap = new HashMap<>();

	private Map getRowStyleMap() {
		return rowStyleMap;
	}

	/**
	 * Each rule is initialised once in setMergeColumnRules and is then offered every body cell
	 * through addMergedRegion.
	 */
	private List<MergeColumnRule> mergeColumnRules;

	/**
	 * Field key to the sheet column it was last written to in setRowData; hideExtraFlexColumns
	 * uses it to find the sub-columns to hide.
	 */
	private Map<String, Integer> columnIndexMap = new HashMap<>();

	public Map<String, Boolean> getMap() {
		return map;
	}

	/**
	 * Turned off when the page cache or the user's grid option says not to show zero; once false
	 * it stays false for the later pages of this exporter.
	 */
	private boolean isShowZero = true;

	boolean isShowZero() {
		return isShowZero;
	}

	public void setMap(Map<String, Boolean> map) {
		this.map = map;
	}

	public void setMergeColumnRules(List<MergeColumnRule> mergeColumnRules) {
		// A null or empty list is ignored and any earlier rules are kept; each accepted rule is
		// initialised here, before any rows are written.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			this.mergeColumnRules = mergeColumnRules;
			for (MergeColumnRule rule : mergeColumnRules) {
				rule.init();
			}
		}
	}

	public String getSearchCondition() {
		return searchCondition;
	}

	private String getSearchConditionByLength() {
		// Example: a 12000-character condition becomes its first 10000 characters plus "...";
		// shorter text is returned unchanged.
		if (searchCondition.length() > MAX_SEARCH_CONDITION_LENGTH) {
			String condition = searchCondition.substring(0, MAX_SEARCH_CONDITION_LENGTH);
			return condition + "...";
		}
		return searchCondition;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Rows above the header: 1 for the title alone, 2 when a search-condition row is also written.
	 */
	private int filterRows = 0;

	private Boolean isRTL;

	/**
	 * Created on the first export call, then reused with each page's data swapped in.
	 */
	private FieldFormatContext formatContext;

	private ReportList reportList;

	private FlexColumnSplitService flexColumnSplitService;

	public void setReportList(ReportList reportList) {
		this.reportList = reportList;
	}

	/**
	 * Name of the sheet looked up in the supplied workbook; a blank name falls back to this
	 * default at export time.
	 */
	private String sheetName = "sheet1";

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	@Override
	public String export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
		// Delegates with an empty row-style list, so no row-level colours are applied.
		return export(columns, data, numberFormatProvider, new ArrayList<>());
	}

	@Override
	@SuppressWarnings("unchecked")
	public String export(List<T> columns, DynamicObjectCollection data,
						 NumberFormatProvider numberFormatProvider, List<RowCellStyle> rowCellStyles) {
		// Null data or no columns produce nothing at all, not even a header.
		if (data == null) {
			return null;
		}

		if (columns == null || columns.isEmpty()) {
			return null;
		}

		if (reportList != null) {
			flexColumnSplitService = reportList.getFlexColumnSplitService();
		}
		// 处理序号列，将序号列移到最前面
		int fseqIndex = -1;
		// Only the first ReportColumn keyed fseq is moved. The move changes the caller's list in
		// place, so both the header and the body see it as column 0.
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i) instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) columns.get(i);
				if ("fseq".equals(reportColumn.getFieldKey())) {
					fseqIndex = i;
					break;
				}
			}
		}

		if (fseqIndex != -1 && fseqIndex != 0) {
			ReportColumn reportColumn = (ReportColumn) columns.get(fseqIndex);
			columns.remove(fseqIndex);
			columns.add(0, (T) reportColumn);
		}

		if (StringUtils.isBlank(sheetName)) {
			sheetName = "sheet1";
		}

		// Header work happens only on the first page. The sheet must already exist in the workbook
		// under sheetName, and the header state is reset so that layout starts at column 0.
		if (getLoopTimes() == 0) {
			this.sheet = wb.getSheet(this.sheetName);
			this.colIndex = 0;
			this.headRows = new ArrayList<>();
			createSearchCondition(wb, sheet, columns);
			// 创建表头
			createHeadColumn(wb, sheet, columns, 0);
		}

		// 创建表格主体
		this.rowCellStyles = rowCellStyles;
		int index = 0;
		// A later entry for the same row overwrites an earlier one in rowStyleMap, so the last
		// style listed for a row wins.
		for (RowCellStyle rowCellStyle : rowCellStyles) {
			int row = rowCellStyle.getRow();
			rowStyleMap.put(row, index);
			index++;
		}

		List<IColumn> cols = new ArrayList<>();
		// Flattens groups into leaf columns and drops invalid ones; on the first page it also
		// records the flex split sub-columns.
		toReportColumns(columns, cols);

		// The context is built with flex column descriptions only. Later pages just replace the
		// page data and page size. Each cached flex formatter then has its base-key property map
		// cleared before the new page is formatted.
		if (formatContext == null) {

			formatContext = new FieldFormatContext((MainEntityType) null, getColumnDesc(cols), data);
			formatContext.setForExport(true);
			formatContext.setPerPageSize(data.size());
		} else {
			formatContext.setPerPageSize(data.size());

			formatContext.setPageData(data);
		}
		for (FlexValueFormatter value : flexFormaterMap.values()) {
			value.setBaseKeyMapFlexProperties(null);
		}
		// reportList is required here because its view supplies the page cache. A cached value
		// takes priority over the user's stored grid option.
		String isShowZeroStr = reportList.getView().getPageCache().get("isshowzero_weiling");
		if (isShowZeroStr == null) {
			DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
					reportList.getView().getFormShowParameter().getFormId(), "bos_gridoptiontpl", UserParaType.GRID,
					reportList.getKey());
			if (parameter != null && parameter.containsProperty("isshowzero")) {
				isShowZeroStr = parameter.getString("isshowzero");
			}
		}
		// Only a non-empty value that does not parse as true hides zeros. For example, "false"
		// turns zeros off, while null or "true" leaves the current setting.
		if (StringUtils.isNotEmpty(isShowZeroStr) && !Boolean.parseBoolean(isShowZeroStr))
			this.isShowZero = false;
		createBodyColumn(wb, sheet, cols, data, numberFormatProvider);

		// Widths, header merging and the key-to-caption rename run once, after the first page's
		// body. Merging compares header cells by field key, so it must come before the rename.
		if (getLoopTimes() == 0) {
			adjustColumnWidth(sheet, cols);
			mergeTableHead(sheet);
			renameTableHeadCells(sheet);
		}
		return null;
	}

	@Override
	public void endExport() {
		// Each rule receives the row after the last body row written, together with the sheet.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			for (MergeColumnRule rule : mergeColumnRules) {
				rule.end(rowIndex, sheet);
			}
		}
		// 隐藏多余的弹性列
		hideExtraFlexColumns();
	}

	/**
	 * 创建报表头
	 *
	 * @param wb
	 * @param sheet
	 * @return 表头占用行数
	 */
	protected int createRptHead(XSSFWorkbook wb, XSSFSheet sheet) {
		// Returns zero, meaning no report-head rows are reserved; subclasses may override it.
		return 0;
	}

	/**
	 * Per-row cache of flex values keyed by flex field key. It holds a List in split-by-value mode
	 * and a Map in split-by-column mode, and it is replaced for every row so values never carry
	 * over between rows.
	 */
	Map<String, Object> flexValues = new HashMap<>();

	/**
	 * 创建表格主体
	 *
	 * @param wb
	 * @param sheet
	 * @return
	 */
	protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<IColumn> cols, DynamicObjectCollection data,
								   NumberFormatProvider numberFormatProvider) {
		SXSSFRow row = null;
		// Body rows start below the header and filterRows, offset by the whole pages already
		// written. Example: 2 header rows, page 3 of size 500 and 1 title row give 2 + 3*500 + 1 =
		// 1503.
		int rowIndex = headRows.size() + (getLoopTimes() * (getSize())) + filterRows;
		// New exporters are created for every page.
		createColExcelExporters(cols);

		for (DynamicObject rowData : data) {
			row = sheet.createRow(rowIndex++);
			//给弹性列准备字段值 key : 弹性字段key  value : 弹性字段值
			flexValues = new HashMap<>();
			setRowData(wb, row, rowData, cols, numberFormatProvider);
		}
		this.rowIndex = rowIndex;
		return rowIndex;
	}

	/**
	 * 为每一列创建导出器
	 *
	 * @param cols
	 */
	private void createColExcelExporters(List<IColumn> cols) {
		// Builds colExporters and columns as parallel lists, so a column's exporter can be found
		// from the column's position.
		colExporters = new ArrayList<>(cols.size());
		columns = new ArrayList<>(cols.size());
		for (IColumn col : cols) {
			ColExcelExporter colExporter = ColExcelExporter.create(col, this);
			colExporter.setAlign(getAlign(col));
			colExporters.add(colExporter);
			columns.add(col);
		}
	}

	/**
	 * Recursively flattens column groups into leaf IColumns in display order, skipping invalid
	 * ones. On the first page it also collects, per flex field key, the split sub-columns in
	 * order; hideExtraFlexColumns later indexes these by position.
	 */
	private void toReportColumns(List<T> acols, List<IColumn> cols) {
		for (T acol : acols) {
			if (!isValidColumn(acol)) {
				continue;
			}

			if (acol instanceof IColumn) {
				cols.add((IColumn) acol);
				String fieldKey = ((IColumn) acol).getFieldKey();
				// 判断是否存在拆分列
				if (getLoopTimes() == 0 && flexColumnSplitService != null && StringUtils.isNotEmpty(fieldKey)
						&& flexColumnSplitService.getFlexBaseFieldKeyMap().containsKey(fieldKey)) {
					String flexFieldKey = flexColumnSplitService.getFlexFieldKey(fieldKey);

					List<IColumn> child = flexColumnChild.get(flexFieldKey);
					if (child == null) {
						child = new ArrayList<>(10);
						flexColumnChild.put(flexFieldKey, child);
					}
					child.add((IColumn) acol);
				}

			} else if (acol instanceof IColumnGroup) {
				List<T> children = ((IColumnGroup) acol).getChildren();
				toReportColumns(children, cols);
			}
		}
	}

	// 存放 cellstyle样式
	Map<String, CellStyle> mapCellStyle = new HashMap<>();

	/**
	 * 设置表格行数据
	 *
	 * @param wb
	 * @param row
	 * @param rowData
	 * @param columns
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, DynamicObject rowData, List<IColumn> columns,
							  NumberFormatProvider numberFormatProvider) {
		SXSSFCell cell = null;
		SXSSFCell mergeCell = null;
		int cellIndex = 0;
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			IColumn col = columns.get(i);
			// Hidden, picture, user-hidden and suppressed fseq columns take no sheet column, so
			// cellIndex advances only for written cells and follows the header's leaf order.
			if (col.isHide() || col.isPicture()) {
				continue;
			}
			String fieldKey = col.getFieldKey();
			Boolean customVisiable = map.get(fieldKey);
			if ((customVisiable != null && customVisiable)) {
				continue;
			}

			if (isExportSeqColumn(fieldKey)) {
				continue;
			}
			columnIndexMap.put(fieldKey, cellIndex);
			cell = row.createCell(cellIndex);
			setCellValueAndStyle(wb, col, cell, rowData, numberFormatProvider);
			cellIndex++;
		}
		// A second pass handles each merge rule. It rewrites the cells of the columns the rule
		// names, placing each at its position in the full column list, and calls the rule's
		// setBlank for that cell.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			for (int j = 0; j < mergeColumnRules.size(); j++) {
				MergeColumnRule mergeColumnRule = mergeColumnRules.get(j);
				List<String> mergeColumns = mergeColumnRule.getMergeColumns();
				int mergeCellIndex = 0;
				int mergeColumnSize = columns.size();
				for (int i = 0; i < mergeColumnSize; i++) {
					String fieldKey = columns.get(i).getFieldKey();
					if (mergeColumns.contains(fieldKey)) {
						mergeCell = row.createCell(mergeCellIndex);
						setCellValueAndStyle(wb, columns.get(i), mergeCell, rowData, numberFormatProvider);
						int rowIndex = mergeCell.getRowIndex();
						mergeColumnRule.setBlank(sheet, rowIndex, mergeCell.getColumnIndex());
					}
					mergeCellIndex++;
				}
			}
		}
	}

	/**
	 * 不显示序号时，序号列不导出，此时返回true
	 */
	private boolean isExportSeqColumn(String key) {
		if (reportList == null || StringUtils.isEmpty(key)) {
			return false;
		}
		if (!reportList.isShowSeq() && "fseq".equals(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as the String overload, for callers that hold the column.
	 */
	private boolean isExportSeqColumn(IColumn col) {
		if (reportList == null || col == null) {
			return false;
		}
		if (!reportList.isShowSeq() && "fseq".equals(col.getFieldKey())) {
			return true;
		}
		return false;
	}

	// 存放弹性列对应formatter
	Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<>();

	// 存放弹性列含有的子列
	Map<String, List<IColumn>> flexColumnChild = new HashMap<>(10);
	// 存放弹性列的起始列号和所需子列数量
	Map<String, Tuple<Integer, Integer>> flexColumnIndexMap = new HashMap<>(10);

	/**
	 * 按值拆分弹性列时，获取当前单元格对应的值
	 */
	private Object getSplitFlexValue(IColumn col, DynamicObject rowData, SXSSFCell cell) {
		// The first sub-column reached in a row computes the whole list of flex values. Later
		// sub-columns of the same field take the element at their distance from the field's first
		// sheet column. Example: with start column 5 and values [a,b,c], column 6 gets b and
		// column 8 gets "".
		String flexFieldKey = flexColumnSplitService.getFlexFieldKey(col.getFieldKey());
		List<Object> value = null;
		if (flexValues.size() > 0) {
			value = (List<Object>) flexValues.get(flexFieldKey);
		}

		if (value == null) {
			// 如果当前是第一列, 则用当前列的值生成值列表
			value = getFlexColumnValue(col, rowData);

			// 将弹性列值拆分放置到map中
			flexValues.put(flexFieldKey, value);
		}

		// 当前列标
		int currentColumnIndex = cell.getColumnIndex();
		Tuple<Integer, Integer> indexTuple = flexColumnIndexMap.get(flexFieldKey);
		// The first cell seen for a field fixes its start column. The stored count grows to the
		// largest value list met in any row, which later decides how many sub-columns stay
		// visible.
		if (indexTuple == null) {
			indexTuple = new Tuple<>(currentColumnIndex, 1);
			flexColumnIndexMap.put(flexFieldKey, indexTuple);
		}

		// 获取弹性列起点轴
		Integer flexStartIndex = indexTuple.item1;
		// 获取弹性列当前值下, 所需的子列数量
		Integer flexValueOldSize = indexTuple.item2;
		int valueSize = value.size();

		// 判断是否需要更新标轴
		if (valueSize > flexValueOldSize) {
			flexColumnIndexMap.put(flexFieldKey, new Tuple<>(flexStartIndex, valueSize));
		}
		// 获取当前位置值下标
		Integer index = currentColumnIndex - flexStartIndex;
		return index < valueSize ? value.get(index) : "";
	}

	protected void setCellValueAndStyle(SXSSFWorkbook wb, IColumn col, SXSSFCell cell, DynamicObject rowData,
										NumberFormatProvider numberFormatProvider) {
		Object value;
		XSSFCellStyle cellStyle = null;
		Map<String, Integer> indexOldStyleMap = new HashMap<>();
		// Columns that belong to a flex split take their value from the split service. They carry
		// no prepared style, so they fall through to the text style below.
		if (flexColumnSplitService != null
				&& flexColumnSplitService.getFlexBaseFieldKeyMap().containsKey(col.getFieldKey())) {
			//如果是弹性列或者是弹性列拆分了
			if (flexColumnSplitService.isSpiltByValues() && StringUtils.isNotEmpty(col.getFieldKey())) {
				// 是按值拆列
				value = getSplitFlexValue(col, rowData, cell);
			} else {
				// 按列拆列
				value = getSplitColumnValue(col, rowData);
			}
		} else {
			Tuple<Object, CellStyle> tuple = getCommonReportColumnValue(col, rowData, numberFormatProvider,
					indexOldStyleMap);
			value = tuple.item1;
			cellStyle = (XSSFCellStyle) tuple.item2;
		}
		// indexOldStyle comes back from the column exporter through the map and feeds the
		// row-style cache key; it is 0 when no exporter ran.
		int indexOldStyle = (indexOldStyleMap.get("indexOldStyle") == null ? 0
				: indexOldStyleMap.get("indexOldStyle"));
		// The default fill is white; getTextStyle or the background-colour branch overwrites it
		// with the column's colour when that colour parses.
		byte[] colorRgb = {(byte) 0xff, (byte) 0xff, (byte) 0xff};

		// Report columns with no exporter style get a bordered text style in their own alignment
		// and background colour, tagged with indexOldStyle 4.
		if (cellStyle == null && col instanceof ReportColumn) {
			// 如果是弹性列，这时使用文本样式
			ReportColumn reportColumn = (ReportColumn) col;
			String color = "";
			if (reportColumn.getStyle() != null && StringUtils.isNotEmpty(reportColumn.getStyle().getBackColor())) {
				color = reportColumn.getStyle().getBackColor();
			}
			String align = getAlign(col);
			cellStyle = (XSSFCellStyle) getTextStyle(wb, align, color, colorRgb);
			indexOldStyle = 4;
		}

		// A parsable #RGB or #RRGGBB background colour is written onto the style as a solid fill;
		// an invalid colour leaves the style as it is.
		if (cellStyle != null && col instanceof ReportColumn) {
			ReportColumn reportColumn = (ReportColumn) col;
			if (reportColumn.getStyle() != null && StringUtils.isNotEmpty(reportColumn.getStyle().getBackColor())) {
				byte[] bytes = hexToByteArray(reportColumn.getStyle().getBackColor());
				if (bytes.length == 4) {
					colorRgb[0] = bytes[1];
					colorRgb[1] = bytes[2];
					colorRgb[2] = bytes[3];
					cellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
					cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
					cellStyle.setHidden(false);
				}
			}
		}
		// Doubles are written as numbers and null is written as a null string; any other value is
		// written as its string form.
		if (value instanceof Double) {
			cell.setCellValue(((Double) value).doubleValue());
		} else if (value == null) {
			cell.setCellValue((String) null);
		} else {
			// Excel cell text is limited to 32767 characters, so a longer value stops the export
			// with a business error.
			if (value.toString().length() > 32767) {
				throw new KDBizException(ResManager.getKDString("GridExcelExporter_2", BOS_FORM_MVC, new Object[0]));
			}
			cell.setCellValue(value.toString());
		}

		cell.setCellStyle(cellStyle);
		// Row styles apply only while the derived-style cache is under its limit and some row
		// styles exist. The row is matched through its fseq value.
		if (applyRowStyles && !rowStyleMap.isEmpty()) {
			int seq = rowData.getInt("fseq");
			Integer listIndex = rowStyleMap.get(seq);
			if (listIndex != null) {
				// The cache key joins the foreground colour, the font colour and indexOldStyle, so
				// cells that share all three share one derived style.
				String style = new StringBuffer().append(rowCellStyles.get(listIndex).getForeGroundColor())
						.append(rowCellStyles.get(listIndex).getFondColor()).append(indexOldStyle).toString();
				setCellStyle(wb, style, seq, cellStyle, cell);
			}
		}
		// Every written cell is also offered to each merge rule.
		addMergedRegion(col, value, cell);
	}

	/**
	 * Split-by-column mode. The first sub-column of a flex field in a row asks the split service
	 * for a map from sub-column key to value and stores it; later sub-columns read from that map.
	 * A null result is stored as an empty map, so the sub-columns then get null instead of
	 * recomputing.
	 */
	private Object getSplitColumnValue(IColumn col, DynamicObject rowData) {
		String flexFieldKey = flexColumnSplitService.getFlexFieldKey(col.getFieldKey());

		Map<String, Object> values = (Map<String, Object>) flexValues.computeIfAbsent(flexFieldKey, k -> {
			FlexProp flexProp = (FlexProp) flexColumnSplitService.getEntityType().getProperty(k);
			FlexValueFormatter flexFormatter = getOrCreateFlexFormatter(k, k);
			Map<String, Object> result = flexColumnSplitService.getSplitFlexFieldValue(flexProp, flexFormatter,
					rowData);
			return result != null ? result : Collections.emptyMap();
		});

		return values.get(col.getFieldKey());
	}

	private List<Object> getFlexColumnValue(IColumn col, DynamicObject rowData) {
		String flexFieldKey = flexColumnSplitService.getFlexFieldKey(col.getFieldKey());
		FlexProp flexProp = (FlexProp) flexColumnSplitService.getEntityType().getProperty(flexFieldKey);
		FlexValueFormatter flexFormatter = getOrCreateFlexFormatter(col.getFieldKey(), flexFieldKey);
		return flexColumnSplitService.getFlexFieldValue(flexProp, flexFormatter, rowData);
	}

	/**
	 * Formatters are cached by cacheKey, which is the column key in split-by-value mode and the
	 * flex key in split-by-column mode. A new formatter copies the expand-base-property setting
	 * from the report's flex column whose field key equals flexFieldKey, if there is one.
	 */
	private FlexValueFormatter getOrCreateFlexFormatter(String cacheKey, String flexFieldKey) {
		FlexValueFormatter flexFormatter = flexFormaterMap.get(cacheKey);
		if (flexFormatter == null) {
			flexFormatter = new FlexValueFormatter(formatContext, cacheKey);
			if (reportList != null && reportList.getColumns() != null) {
				for (AbstractReportColumn acol : reportList.getColumns()) {
					if (acol instanceof FlexReportColumn
							&& StringUtils.equals(((FlexReportColumn) acol).getFieldKey(), flexFieldKey)) {
						flexFormatter.setExpandBaseProp(((FlexReportColumn) acol).isExpandBaseProp());
						break;
					}
				}
			}
			flexFormaterMap.put(cacheKey, flexFormatter);
		}
		return flexFormatter;
	}

	/**
	 * Reuses this page's exporter when the column is in columns, and otherwise builds a one-off
	 * exporter. The tuple carries only the value and the style, so the exporter's indexOldStyle is
	 * returned through map under "indexOldStyle".
	 */
	private Tuple<Object, CellStyle> getCommonReportColumnValue(IColumn col, DynamicObject rowData,
																NumberFormatProvider numberFormatProvider, Map<String, Integer> map) {
		// 根据列获取已生成的导出器，如果不存在则重新创建
		ColExcelExporter colExporter = null;
		if (columns != null) {
			int index = columns.indexOf(col);
			if (index >= 0 && colExporters.size() > index) {
				colExporter = colExporters.get(index);
			}
		}

		if (colExporter == null) {
			colExporter = ColExcelExporter.create(col, this);
			colExporter.setAlign(getAlign(col));
		}

		Object value = colExporter.getValue(rowData, numberFormatProvider);
		CellStyle cellStyle = colExporter.getCellStyle();
		int indexOldStyle = colExporter.getIndexOldStyle();
		map.put("indexOldStyle", indexOldStyle);
		return new Tuple<>(value, cellStyle);
	}

	private CellStyle newCellStyle = null;
	/**
	 * Derived row styles, keyed by foreground colour, font colour and indexOldStyle.
	 */
	private Map<String, CellStyle> styleMap = new HashMap<>();
	private boolean applyRowStyles = true;

	/**
	 * Derives a style from the cell's base style plus the row's font and fill colours, and caches
	 * it by the composite key. Once more than 3900 derived styles exist, applyRowStyles turns off
	 * and later cells keep their base style.
	 */
	private void setCellStyle(SXSSFWorkbook wb, String style, int seq, CellStyle cellStyle, SXSSFCell cell) {
		newCellStyle = styleMap.get(style);
		if (StringUtils.isBlank(newCellStyle)) {
			newCellStyle = wb.createCellStyle();
			newCellStyle.cloneStyleFrom(cellStyle);
			int listIndex = rowStyleMap.get(seq);
			Short fondColor = rowCellStyles.get(listIndex).getFondColor();
			if (StringUtils.isNotBlank(fondColor)) {
				Font font = wb.createFont();
				font.setColor(fondColor);
				newCellStyle.setFont(font);
			}
			Short fillForegroundColor = rowCellStyles.get(listIndex).getForeGroundColor();
			if (StringUtils.isNotBlank(fillForegroundColor)) {
				newCellStyle.setFillForegroundColor(fillForegroundColor);
				newCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			}
			styleMap.put(style, newCellStyle);
			// 样式数量过多时，不再应用行样式
			if (styleMap.size() > 3900) {
				applyRowStyles = false;
			}
		}
		cell.setCellStyle(newCellStyle);
	}

	/**
	 * Ignores trailing zeros after the point and a leading minus, then returns true when the last
	 * significant character lies beyond index 15. Example: "12345678901234.56" ends at index 16
	 * and is too big; "-123.4500" ends at index 6, drops to 5 for the minus, and is not.
	 */
	private boolean isDecimalTooBig(String decimalStr) {
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length() - 1;
		if (i >= 0) {
			for (; j > i; j--) {
				if (decimalStr.charAt(j) != '0') {
					break;
				}
			}
		}
		if (decimalStr.startsWith("-")) {
			j--;
		}
		if (j > 15) {
			return true;
		}
		return false;
	}

	/**
	 * Starts from the property's scale; for a quantity property with a unit control field, the
	 * unit's precision wins. The unit path is tried as parent.entry.field for sub-entries, then
	 * entry.field, then the bare field; each step falls back when the ORM rejects the path.
	 */
	private int getDecimalPrecision(DynamicObject dr, DecimalProp prop) {
		int minimumFractionDigits = prop.getScale();

		if (prop.getControlPropName() != null && prop instanceof QtyProp) {// 数量精度
			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;
			if (dt instanceof SubEntryType) {
				try {
					unit = (DynamicObject) dr
							.get(dt.getParent().getName() + '.' + dt.getName() + '.' + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						unit = (DynamicObject) dr.get(dt.getParent().getName() + '.' + prop.getControlPropName());
					} catch (OrmException e2) {
						unit = (DynamicObject) dr.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				try {
					unit = (DynamicObject) dr.get(dt.getName() + '.' + prop.getControlPropName());
				} catch (OrmException e) {
					unit = (DynamicObject) dr.get(prop.getControlPropName());
				}
			} else {
				try {
					unit = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (OrmException e) {
					unit = null;
				}
			}
			if (unit != null) {
				try {
					// A unit without a usable precision keeps the scale and only logs the error.
					minimumFractionDigits = unit.getInt("precision");
				} catch (KDException e) {
					log.error(e);
				}
			}
		}

		return minimumFractionDigits;
	}

	/**
	 * 获取金额精度
	 *
	 * @param dr
	 * @param prop
	 * @return
	 */
	private int getAmountPrecision(DynamicObject dr, AmountProp prop) {
		// Price properties read priceprecision and default to the main currency's pp format; other
		// amounts read amtprecision and default to ap. The property's own scale is always replaced
		// by that default.
		String precisionField = "amtprecision";
		if (prop instanceof PriceProp) { // 单价精度
			precisionField = "priceprecision";
		}
		int minimumFractionDigits = prop.getScale();
		if (prop instanceof PriceProp) {
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
		} else {
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
		}
		// With a currency control field, the currency found by the same path fallback as in
		// getDecimalPrecision supplies the final precision; a currency without it keeps the
		// default and logs the error.
		if (prop.getControlPropName() != null) {
			IDataEntityType dt = prop.getParent();

			DynamicObject currency = null;
			if (dt instanceof SubEntryType) {
				try {
					currency = (DynamicObject) dr
							.get(dt.getParent().getName() + '.' + dt.getName() + '.' + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						currency = (DynamicObject) dr.get(dt.getParent().getName() + '.' + prop.getControlPropName());
					} catch (OrmException e2) {
						currency = (DynamicObject) dr.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				try {
					currency = (DynamicObject) dr.get(dt.getName() + '.' + prop.getControlPropName());
				} catch (OrmException e) {
					currency = (DynamicObject) dr.get(prop.getControlPropName());
				}
			} else {
				try {
					currency = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (KDException e) {
					currency = null;
				}
			}
			if (currency != null) {
				try {
					minimumFractionDigits = currency.getInt(precisionField);
				} catch (KDException e) {
					log.error(e);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * 检查字符串是否为数值类型
	 *
	 * @param str
	 * @return
	 */
	private boolean checkIsNumric(String str) {
		return str.matches("-?[0-9]+\\.?[0-9]*");
	}

	/**
	 * Thin borders on all four sides; every body, header and title style starts from this.
	 */
	private static void setCommonStyle(CellStyle cellStyle) {
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
	}

	private CellStyle getCommonStyle(SXSSFWorkbook wb) {
		if (commonStyle == null) {
			commonStyle = wb.createCellStyle();
			setCommonStyle(commonStyle);
		}
		return commonStyle;
	}

	/**
	 * Cached by "TEXT_" + align + colour, for example "TEXT_left#FF0000", with the text data
	 * format "@" and a solid fill. colorRgb is filled from the colour on every call, even on a
	 * cache hit.
	 */
	private CellStyle getTextStyle(SXSSFWorkbook wb, String align, String color, byte[] colorRgb) {
		String style = "TEXT_" + align + color;
		XSSFCellStyle cs = (XSSFCellStyle) textStyles.get(style);
		if (StringUtils.isNotEmpty(color)) {
			byte[] bytes = hexToByteArray(color);
			if (bytes.length == 4) {
				colorRgb[0] = bytes[1];
				colorRgb[1] = bytes[2];
				colorRgb[2] = bytes[3];
			}
		}
		if (cs == null) {
			cs = wb.getXSSFWorkbook().createCellStyle();
			setCommonStyle(cs);
			cs.setDataFormat(wb.createDataFormat().getFormat("@"));
			cs.setAlignment(getAlignment(align));
			cs.setFillForegroundColor(new XSSFColor(colorRgb));
			cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			textStyles.put(style, cs);
		}
		return cs;
	}

	/**
	 * Per-workbook style caches, keyed by precision and alignment, by alignment and colour, and by
	 * alignment for formulas.
	 */
	private Map<String, CellStyle> decimalStyles = new HashMap<>();
	private Map<String, CellStyle> textStyles = new HashMap<>();
	private Map<String, CellStyle> formulaStyles = new HashMap<>();

	/**
	 * Cached by precision and alignment. The template's ".00" is replaced by a point and precision
	 * zeros: precision 3 gives "_(#,##0.000_);_(-#,##0.000_)", and precision 0 or less drops the
	 * decimals to "_(#,##0_);_(-#,##0_)".
	 */
	private CellStyle getDecimalStyle(SXSSFWorkbook wb, int precision, String align) {
		CellStyle style = null;
		style = decimalStyles.get(precision + " " + align);
		if (style == null) {
			String format = "_(#,##0.00_);_(-#,##0.00_)";
			// 精度为0的时候，不显示小数位
			format = format.replaceAll("\\.00", precision > 0 ? String.format(".%0" + precision + "d", 0) : "");
			style = wb.createCellStyle();
			setCommonStyle(style);
			style.setDataFormat(wb.createDataFormat().getFormat(format));
			style.setAlignment(getAlignment(align));
			decimalStyles.put(precision + " " + align, style);
		}
		return style;
	}

	/**
	 * Uses built-in data format 0, Excel's General format, cached per alignment.
	 */
	private CellStyle getFormulaStyle(SXSSFWorkbook wb, String align) {
		String style = "FORMULA_" + align;
		CellStyle cs = formulaStyles.get(style);
		if (cs == null) {
			cs = wb.createCellStyle();
			setCommonStyle(cs);

			cs.setDataFormat((short) 0x0);
			cs.setAlignment(getAlignment(align));
			formulaStyles.put(style, cs);
		}
		return cs;
	}

	/**
	 * Maps an alignment name onto POI's enum regardless of case; "default", unknown names and null
	 * all yield GENERAL.
	 */
	private HorizontalAlignment getAlignment(String align) {
		try {
			return HorizontalAlignment.valueOf(align.toUpperCase());
		} catch (Throwable e) {
			return HorizontalAlignment.GENERAL;
		}
	}

	/**
	 * Zero and null are written as empty text rather than as 0.
	 */
	protected void setCellNumberValue(XSSFCell cell, Number value) {
		if ((value == null) || (value.doubleValue() == 0.0D)) {
			cell.setCellValue(new XSSFRichTextString(""));
		} else {
			cell.setCellValue(value.doubleValue());
		}
	}

	/**
	 * 生成标题行和查询条件行
	 *
	 * @param sheet
	 * @param columns
	 */
	private void createSearchCondition(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns) {
		// The title and condition rows span as many columns as there are visible leaf columns,
		// matching the header width. Every cell gets the same text and style before the row is
		// merged.
		List<T> cols = new ArrayList<>();
		addReportColumn(columns, cols);
		SXSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30.0F);
		for (int i = 0; i < cols.size(); i++) {
			SXSSFCell cell = row.createCell(i);
			cell.setCellValue(getCaption());
			cell.setCellStyle(createTitleCellStyle(wb));
		}
		if (cols.size() > 1) {
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, cols.size() - 1));
		}
		if (!StringUtils.isBlank(getSearchCondition())) {
			SXSSFRow conditionRow = sheet.createRow(1);
			for (int i = 0; i < cols.size(); i++) {
				SXSSFCell conditionCell = conditionRow.createCell(i);
				conditionCell.setCellValue(getSearchConditionByLength());
				conditionCell.setCellStyle(createConditionCellStyle(wb));
			}
			if (cols.size() > 1) {
				sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, cols.size() - 1));
			}
			// filterRows tells the header and body code how many rows these title lines take.
			this.filterRows = 2;
		} else {
			this.filterRows = 1;
		}
	}

	/**
	 * Creates a new style and font on every call, so each title cell gets its own copies.
	 */
	private static CellStyle createTitleCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		setCommonStyle(cellStyle);
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);

		// 生成一个字体
		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		cellStyle.setFont(headerFont);
		return cellStyle;
	}

	private static CellStyle createConditionCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		setCommonStyle(cellStyle);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);
		// 生成一个字体
		Font headerFont = wb.createFont();
		headerFont.setColor(IndexedColors.BLUE.index);
		cellStyle.setFont(headerFont);
		return cellStyle;
	}

	/**
	 * 过滤掉报表组列，只显示最后的叶子节点列
	 *
	 * @param columns 数据列
	 * @param cols    过滤完成后的数据列
	 */
	private void addReportColumn(List<T> columns, List<T> cols) {
		// A group the user has hidden drops all of its children as well.
		for (T col : columns) {
			if (!isValidColumn(col)) {
				continue;
			}
			if (isColumnGroup(col)) {
				List<T> children = ((IColumnGroup) col).getChildren();
				addReportColumn(children, cols);
			} else {
				cols.add(col);
			}
		}
	}

	/**
	 * 是否需要显示该列
	 *
	 * @param col 列
	 */
	private boolean isValidColumn(T col) {
		// Leaf report columns fail when hidden, when a picture, when hidden by the user, or when
		// they are a suppressed fseq column. Groups fail only when the user hid their key. Other
		// column types pass.
		boolean validColumn = true;
		if (col instanceof ReportColumn) {
			ReportColumn rc = (ReportColumn) col;
			if ((rc.isHide()) || (rc.isPicture())
					|| ((map.containsKey(rc.getFieldKey())) && (map.get(rc.getFieldKey()).booleanValue()))) {
				validColumn = false;
			} else if (isExportSeqColumn((IColumn) col)) {
				validColumn = false;
			}
		} else if (col instanceof ReportColumnGroup) {
			ReportColumnGroup rc = (ReportColumnGroup) col;
			if ((map.containsKey(rc.getFieldKey())) && (map.get(rc.getFieldKey()).booleanValue())) {
				validColumn = false;
			}
		}
		return validColumn;
	}

	/**
	 * Field key to caption, filled while the header is built; renameTableHeadCells uses it to swap
	 * keys for captions.
	 */
	private Map<String, String> keyCaptionMap = new HashMap<>();

	/**
	 * Lays out header cells recursively, writing each column's field key rather than its caption
	 * so that mergeTableHead can compare keys. Rows are created as deeper groups appear. A merged
	 * group's children share its row and overwrite it; a header-merge group's children share its
	 * row and are relabelled with the group key; a plain group pushes its children one row down; a
	 * leaf copies itself into deeper rows so that it spans vertically.
	 */
	private void createHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns, int rowIndex) {
		for (T col : columns) {
			if (!isValidColumn(col)) {
				continue;
			}
			SXSSFRow row;
			if (rowIndex >= headRows.size()) {
				row = sheet.createRow(rowIndex + filterRows);
				headRows.add(row);
			} else {
				row = headRows.get(rowIndex);
			}

			// Fills the gaps to the left of and above the new cell before it is written, so every
			// header row stays rectangular.
			setTempCell(sheet, rowIndex);

			SXSSFCell cell = row.createCell(colIndex);
			LocaleString caption = col.getCaption();
			String fieldKey = "";
			String color = "";
			if (col instanceof ReportColumnGroup) {
				fieldKey = ((ReportColumnGroup) col).getFieldKey();
				color = ((ReportColumnGroup) col).getTableHeaderCellBackColor();
			} else if (col instanceof ReportColumn) {
				fieldKey = ((ReportColumn) col).getFieldKey();
				color = ((ReportColumn) col).getTableHeaderCellBackColor();
			}
			keyCaptionMap.put(fieldKey, caption == null ? "" : caption.toString());
			cell.setCellValue(new XSSFRichTextString(fieldKey));
			cell.setCellType(CellType.STRING);

			cell.setCellStyle(getHeadColumnStyle(wb, color, getAlign(col)));
			if (isColumnGroup(col) && ((ReportColumnGroup) col).isMerge()) {
				List<T> children = ((IColumnGroup) col).getChildren();
				createHeadColumn(wb, sheet, children, rowIndex);
			} else if (isColumnGroup(col) && ((ReportColumnGroup) col).isHeaderMerge()) {
				// 子列头使用父列的标识和样式，以便与父列头合并
				List<T> children = ((IColumnGroup) col).getChildren();
				// Remembers where the group's span starts; after the recursion colIndex marks
				// where it ends.
				int currentColIndex = colIndex;
				CellStyle cellStyle = cell.getCellStyle();
				createHeadColumn(wb, sheet, children, rowIndex);
				updateChildrenFieldKey(fieldKey, currentColIndex, colIndex, rowIndex, cellStyle);
			} else if (isColumnGroup(col)) {
				List<T> children = ((IColumnGroup) col).getChildren();
				createHeadColumn(wb, sheet, children, rowIndex + 1);
			} else {
				// Copies the leaf's key into deeper rows that already exist; rows created later
				// are back-filled by setTempCell.
				for (int r = rowIndex; r < headRows.size() - 1; r++) {
					row = headRows.get(r + 1);
					copyCell(sheet.getRow(r + filterRows).getCell(colIndex), row.createCell(colIndex));
				}
				colIndex++;
			}
		}
	}

	/**
	 * When a deeper header row is in use, copies cells from the row above into empty cells to the
	 * left in this row. It also extends each higher row one column to the right by copying its
	 * left neighbour, so groups and earlier leaves show the same key across the gap.
	 */
	private void setTempCell(SXSSFSheet sheet, int rowIndex) {
		SXSSFRow row = sheet.getRow(rowIndex + filterRows);

		setTempCell(sheet, row, rowIndex, colIndex - 1);

		for (int i = 0; i < rowIndex; i++) {
			SXSSFRow r = headRows.get(i);
			SXSSFCell cell = r.getCell(colIndex);
			if (cell == null) {
				copyCell(r.getCell(colIndex - 1), r.createCell(colIndex));
			}
		}
	}

	/**
	 * Walks leftwards from colIndex and stops at the first existing cell or at column 0; row 0
	 * never needs filling.
	 */
	private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex) {
		if (rowIndex == 0 || colIndex < 0) {
			return;
		}
		SXSSFCell cell = row.getCell(colIndex);
		if (cell == null && colIndex >= 0) {
			copyCell(sheet.getRow(filterRows + rowIndex - 1).getCell(colIndex), row.createCell(colIndex));
			if (colIndex > 0) {
				setTempCell(sheet, row, rowIndex, colIndex - 1);
			}
		}
	}

	private boolean isColumnGroup(T col) {
		return col instanceof IColumnGroup;
	}

	/**
	 * The source must be a non-null cell holding a string. Value, type and style are copied, and
	 * the style object itself is shared.
	 */
	private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
		newCell.setCellValue(cell.getStringCellValue());
		newCell.setCellType(cell.getCellType());// CellType需要单独拷贝
		newCell.setCellStyle(cell.getCellStyle());
	}

	private CellStyle getHeadColumnStyle(SXSSFWorkbook wb, String color, String align) {
		headColumnStyle = wb.getXSSFWorkbook().createCellStyle();
		setCommonStyle(headColumnStyle);
		// The default header fill is light grey; a parsable header colour replaces it.
		byte[] colorRgb = {(byte) 0xd0, (byte) 0xd0, (byte) 0xd0};
		if (StringUtils.isNotEmpty(color)) {
			byte[] bytes = hexToByteArray(color);
			if (bytes.length == 4) {
				colorRgb[0] = bytes[1];
				colorRgb[1] = bytes[2];
				colorRgb[2] = bytes[3];
			}
			headColumnStyle.setFillForegroundColor(new XSSFColor(colorRgb));
		} else
			headColumnStyle.setFillForegroundColor(new XSSFColor(colorRgb));

		headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headColumnStyle.setAlignment(getAlignment(align));
		headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headColumnStyle.setHidden(false);

		return headColumnStyle;
	}

	/**
	 * 将#RGB或#RRGGBB格式的颜色解析为ARGB字节数组，格式不符时返回空数组
	 */
	private byte[] hexToByteArray(String hex) {
		if (!hex.startsWith("#") || !(hex.length() == 7 || hex.length() == 4)) { // 颜色要符合#XXXXXX标准
			return new byte[0];
		} else {
			char[] charArr = hex.toCharArray();
			for (int i = 1; i < charArr.length; i++) {
				if ((charArr[i] >= '0' && charArr[i] <= '9') || (charArr[i] >= 'a' && charArr[i] <= 'f')
						|| (charArr[i] >= 'A' && charArr[i] <= 'F'))
					;
				else
					return new byte[0];
			}
			if (hex.length() == 4) {
				char[] chars = hex.toCharArray();
				StringBuilder sb = new StringBuilder();
				sb.append("#");
				for (int i = 1; i < chars.length; i++) {
					sb.append(chars[i]).append(chars[i]);
				}
				hex = sb.toString();
			}
			hex = hex.toUpperCase().replace("#", "");
			int color = Integer.parseInt(hex, 16);
			byte a = (byte) (color >> 24);
			byte r = (byte) (color >> 16);
			byte g = (byte) (color >> 8);
			byte b = (byte) (color);
			return new byte[]{a, r, g, b};
		}
	}

	/**
	 * Widths are in 1/256 of a character. A pixel or plain-number width is multiplied by 40, and
	 * anything above 65280 is clamped to 6000: "120px" gives 4800, "2000px" gives 6000. Without a
	 * width, the caption's byte length times 320 is used (a 6-byte caption gives 1920), and with
	 * no caption the width is 1600.
	 */
	private void adjustColumnWidth(SXSSFSheet sheet, List<IColumn> cols) {
		int index = 0;

		for (IColumn col : cols) {
			if ((col.isHide()) || (col.isPicture())) {
				continue;
			}
			if (isExportSeqColumn(col)) {
				continue;
			}
			if (col.getWidth() != null) {
				String width = col.getWidth().getDefaultItem();
				if (!StringUtils.isEmpty(width)) {
					if (width.endsWith("px")) {
						width = width.substring(0, width.length() - 2);
						if (!StringUtils.isEmpty(width)) {
							int w = Integer.parseInt(width.trim());
							if (w * 40 > 65280) {
								sheet.setColumnWidth(index, 6000);
							} else {
								sheet.setColumnWidth(index, w * 40);
							}
						}
					} else if (IsIntNumber(width)) {
						int w = Integer.parseInt(width.trim());
						if (w * 40 > 65280) {
							sheet.setColumnWidth(index, 6000);
						} else
							sheet.setColumnWidth(index, w * 40);
					}
				}

			} else {
				// The byte length depends on the platform default charset, so multi-byte captions
				// get wider columns.
				if (col.getCaption() != null && col.getCaption().getLocaleValue() != null) {
					int w = col.getCaption().getLocaleValue().getBytes().length;// 获取中文字符长度
					if (w * 2 * 160 > 65280) {
						sheet.setColumnWidth(index, 6000);
					} else
						sheet.setColumnWidth(index, w * 2 * 160);
				} else {
					sheet.setColumnWidth(index, 1600);
				}
			}
			index++;
		}
	}

	private boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	// 判断一个字符串是否为正整数
	private boolean IsIntNumber(String str) {
		// Accepts an optional plus sign followed by digits with no leading zero, such as "15" or
		// "+15", and rejects "0", "015" and "12.5".
		String regex = "^\\+?[1-9][0-9]*$";
		return match(regex, str);
	}

	/**
	 * 合并表头
	 */
	private void mergeTableHead(SXSSFSheet sheet) {
		// Scans the key grid row by row. From each unmerged cell it grows right while the keys
		// match (and match in the row above), then down while the whole block matches, and it
		// merges blocks larger than one cell. Example: row 0 "g g c" and row 1 "a b c" merge g
		// across columns 0-1 and c down rows 0-1.
		MergeExcelCell[][] cells = getTableHeadCells(sheet);
		int rowCount = cells.length;
		// No header rows means no visible columns were laid out, which is reported as an error.
		if (rowCount == 0) {
			throw new KDException(BosErrorCode.reportHeadEmpty, new Object[0]);
		}
		int colCount = cells[0].length;
		// 单元格是否已合并
		boolean[][] merged = new boolean[rowCount][colCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				if (merged[i][j]) { // 该单元格已合并
					continue;
				}
				int colEnd = j;
				// 寻找向右可以合并的单元格
				for (int k = j + 1; k < colCount; k++) {
					if (merged[i][k]) { // 该单元格已合并
						break;
					}
					if (canMergeHorizontally(cells, i, j, k)) {
						colEnd = k;
					} else {
						break;
					}
				}
				int rowEnd = i;
				// 寻找向下可以合并的单元格
				for (int k = i + 1; k < rowCount; k++) {
					if (merged[k][j]) {
						break;
					}
					if (canMergeVertically(cells, i, j, k, colEnd)) {
						rowEnd = k;
					} else {
						break;
					}
				}
				if (colEnd > j || rowEnd > i) {
					CellRangeAddress range = new CellRangeAddress(i + this.filterRows, rowEnd + this.filterRows, j,
							colEnd);
					sheet.addMergedRegionUnsafe(range);
					for (int r = i; r <= rowEnd; r++) {
						for (int c = j; c <= colEnd; c++) {
							merged[r][c] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Besides equal keys, the two cells above must match, so a lower-level merge never spans two
	 * different parent groups; row 0 has no parent to check.
	 */
	private boolean canMergeHorizontally(MergeExcelCell[][] cells, int row, int startCol, int targetCol) {
		MergeExcelCell startCell = cells[row][startCol];
		MergeExcelCell targetCell = cells[row][targetCol];
		if (!startCell.getValue().equals(targetCell.getValue())) {
			return false;
		}
		if (row == 0) {
			return true;
		}
		MergeExcelCell prevStartCell = cells[row - 1][startCol];
		MergeExcelCell prevTargetCell = cells[row - 1][targetCol];
		return prevStartCell.getValue().equals(prevTargetCell.getValue());
	}

	/**
	 * Checks the whole rectangle from startRow to targetRow across col to colEnd, so a vertical
	 * extension keeps the horizontal span found first.
	 */
	private boolean canMergeVertically(MergeExcelCell[][] cells, int startRow, int col, int targetRow, int colEnd) {
		MergeExcelCell startCell = cells[startRow][col];
		// 区域内所有单元格的值都需与起始单元格相同
		for (int r = startRow; r <= targetRow; r++) {
			for (int c = col; c <= colEnd; c++) {
				if (!cells[r][c].getValue().equals(startCell.getValue())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds a grid of key strings, headRows by colIndex. A missing cell counts as an empty
	 * string, so adjacent missing cells compare as equal.
	 */
	private MergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = this.headRows.size();
		MergeExcelCell[][] cells = new MergeExcelCell[headRowSize][colIndex];
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + this.filterRows);
			for (int j = 0; j < colIndex; j++) {
				Cell cell = row.getCell(j);
				// 单元格可能不存在
				String value = cell != null ? cell.getStringCellValue() : "";
				cells[i][j] = new MergeExcelCell(value);
			}
		}
		return cells;
	}

	/**
	 * Replaces each header key with its caption from keyCaptionMap. It must run after
	 * mergeTableHead, which compares keys.
	 */
	private void renameTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = this.headRows.size();
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + this.filterRows);
			for (int j = 0; j < colIndex; j++) {
				row.getCell(j).setCellValue(keyCaptionMap.get(row.getCell(j).getStringCellValue()));
			}
		}
	}

	/**
	 * The name takes the form formName-timestamp-user.xlsx, with the timestamp in pattern
	 * yyyyMMddhhmmssSSS and a 12-hour hour field.
	 */
	protected String getTempFilename(String formName) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		String currDateTime = dateFormat.format(new Date());
		String userName = RequestContext.get().getUserName();

		return formName + '-' + currDateTime + '-' + userName + ".xlsx";
	}

	public SXSSFWorkbook getWb() {
		return wb;
	}

	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	/**
	 * Zero-based page index; 0 triggers header creation, column sizing and header merging.
	 */
	public int getLoopTimes() {
		return loopTimes;
	}

	public void setLoopTimes(int loopTimes) {
		this.loopTimes = loopTimes;
	}

	/**
	 * Rows per page; used with loopTimes to place each page's rows.
	 */
	public int getSize() {
		return size;
	}

	public FieldFormatContext getFormatContext() {
		return formatContext;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Supplied by the caller; the sheet named sheetName must already exist in it.
	 */
	private SXSSFWorkbook wb;
	/**
	 * Resolved from wb on the first page and reused for later pages and for endExport.
	 */
	private SXSSFSheet sheet;
	private int loopTimes;
	private int size;

	/**
	 * Keeps only digits and points; for example "1,234.50 USD" becomes "1234.50".
	 */
	private String getNumber(String str) {
		return str.replaceAll("[^0-9\\.]", "");
	}

	/**
	 * 处理特殊控件的显示转换，目前为复选框
	 *
	 * @param reportColumn
	 * @param value        报表控件原值
	 * @return
	 */
	private String getDisplayValue(ReportColumn reportColumn, Object value) {
		// Non-checkbox values, and checkbox values that are not Boolean, are returned as text,
		// with blank values as null. Checkbox style 0 shows a check mark for true and nothing for
		// false. Style 1 shows the column's own true or false title, or the localised yes or no
		// when that title is null. Other styles fall back to plain text.
		if (!"checkbox".equals(reportColumn.getFieldType()) || !(value instanceof Boolean)) {
			return StringUtils.isBlank(value) ? null : value.toString();
		}
		// 处理复选框：0为打勾显示，1为文字显示
		if (reportColumn.getCheckBoxReportShowStyle() == 0) {
			if (((Boolean) value).booleanValue()) {
				return "\u221A";// √
			} else {
				return null;
			}
		} else if (reportColumn.getCheckBoxReportShowStyle() == 1) {
			if (((Boolean) value).booleanValue()) {
				return null == reportColumn.getOTitleReport() ? ResManager.loadKDString("是", "GridExcelExporter_0",
						BOS_FORM_MVC, new Object[0]) : reportColumn.getOTitleReport();
			} else {
				// 默认 否
				return null == reportColumn.getXTitleReport() ? ResManager.loadKDString("否", "GridExcelExporter_1",
						BOS_FORM_MVC, new Object[0]) : reportColumn.getXTitleReport();
			}
		}
		return StringUtils.isBlank(value) ? null : value.toString();
	}

	/**
	 * @param reportColumn
	 * @param dr
	 * @param value
	 * @return 脱敏后的值
	 */
	private Object getDesensitizeValue(ReportColumn reportColumn, DynamicObject dr, Object value) {
		// Asks the privacy centre whether the column's field is masked for export in the current
		// language for this row. If it is, each element of an array is replaced in place, or else
		// the single value is replaced. A column with no field property is never masked.
		if (reportColumn == null) {
			return value;
		}
		String operateType = "EXPORT";
		boolean IsDesensitizeField = false;
		IDataEntityProperty thisFieldProp = reportColumn.getFieldProperty();
		if (thisFieldProp != null) {
			IsDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(),
					operateType, dr);
		}
		if (IsDesensitizeField) {
			if (value instanceof Object[]) {
				Object[] val = (Object[]) value;
				for (int i = 0; i < val.length; i++) {
					val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType,
							dr, val[i]);
				}
			} else {
				value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType, dr,
						value);
			}
		}
		return value;
	}

	/**
	 * Only report columns whose field property is a flex property produce a description; these are
	 * handed to the shared FieldFormatContext.
	 */
	private List<AbstractColumnDesc> getColumnDesc(List<IColumn> cols) {
		List<AbstractColumnDesc> columns = new ArrayList<>(cols.size());
		// 添加所有的弹性列
		for (IColumn col : cols) {
			if (col instanceof ReportColumn) {
				DynamicProperty fieldProperty;
				if (((ReportColumn) col).getFieldProperty() instanceof FlexProp) {
					ReportColumn reportColumn = (ReportColumn) col;
					fieldProperty = reportColumn.getFieldProperty();
					if (fieldProperty instanceof FlexProp) {
						columns.add(new FlexColumnDesc(col.getFieldKey(), fieldProperty, fieldProperty,
								((FlexProp) fieldProperty).getBasePropertyKey()));
					}
				}
			}
		}
		return columns;
	}

	/**
	 * 记录合并单元格
	 */
	private void addMergedRegion(IColumn col, Object value, SXSSFCell cell) {
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			int rowIndex = cell.getRowIndex();
			for (MergeColumnRule rule : mergeColumnRules) {
				rule.addMergedRegion(col.getFieldKey(), value, rowIndex, cell.getColumnIndex(), sheet);
			}
		}
	}

	/**
	 * fseq is centred. Otherwise a column's own text align is used, except that checkboxes with no
	 * align or "default" are centred, and so are groups. Right-to-left languages force RIGHT for
	 * other columns and centre checkboxes and groups. Any exception is logged and the align found
	 * so far, initially "default", is returned.
	 */
	private String getAlign(IBaseColumn col) {
		String align = CELLSTYLE_ALIGN_DEFAULT;
		try {
			Boolean isRtl = isRTL();
			if (col instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) col;
				if (StringUtils.equals("fseq", reportColumn.getFieldKey())) {
					return HorizontalAlignment.CENTER.name();
				}
				if (reportColumn.getStyle() != null && StringUtils.isNotBlank(reportColumn.getStyle().getTextAlign())) {
					align = reportColumn.getStyle().getTextAlign();
				}
				// 复选框在从右到左布局或默认对齐时居中显示
				if (StringUtils.equals("checkbox", reportColumn.getFieldType())
						&& (isRtl || StringUtils.isBlank(align) || StringUtils.equals(align, "default"))) {
					return HorizontalAlignment.CENTER.name();
				}
			} else if (col instanceof ReportColumnGroup) {
				ReportColumnGroup columnGroup = (ReportColumnGroup) col;
				if (isRtl || StringUtils.isBlank(columnGroup.getTextAlign())
						|| StringUtils.equals(columnGroup.getTextAlign(), "default")) {
					return HorizontalAlignment.CENTER.name();
				}
				align = columnGroup.getTextAlign();
			}
			return isRtl ? HorizontalAlignment.RIGHT.name() : align;
		} catch (Exception e) {// 异常打印且不影响正常逻辑
			log.warn("getAlign error", e);
			return align;
		}
	}

	/**
	 * Looked up once from the internationalisation service for the request language, then cached
	 * for the exporter's lifetime.
	 */
	private Boolean isRTL() {
		if (isRTL == null) {
			IInteService service = ServiceFactory.getService(IInteService.class);
			String direction = service.queryDirectionByLang(RequestContext.get().getLang().toString());
			isRTL = StringUtils.equals("rtl", direction);
		}
		return isRTL;
	}

	/**
	 * 隐藏多余的弹性列
	 */
	private void hideExtraFlexColumns() {
		// For each flex field, sub-columns beyond the largest value count seen in any row are
		// hidden through their recorded sheet column. Example: five sub-columns with at most three
		// values hides the fourth and fifth. A field never reached in the body has no count and
		// hides nothing.
		try (EntityTraceSpan span = EntityTracer.create("reportExport", "GridExcelExporter.hideExtraFlexColumns")) {
			span.addLocaleTag("flexColumnChild", flexColumnChild);
			span.addLocaleTag("flexColumnIndexMap", flexColumnIndexMap);
			span.addLocaleTag("columnIndexMap", columnIndexMap);
			for (Map.Entry<String, List<IColumn>> entry : flexColumnChild.entrySet()) {
				String key = entry.getKey();
				List<IColumn> columns = entry.getValue();
				Tuple<Integer, Integer> tuple = flexColumnIndexMap.get(key);
				if (tuple != null && columns.size() > tuple.item2) {
					for (int i = tuple.item2; i < columns.size(); i++) {
						IColumn iColumn = columns.get(i);
						Integer index = columnIndexMap.get(iColumn.getFieldKey());
						if (index != null) {
							// 隐藏多余的弹性列
							sheet.setColumnHidden(index, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Overwrites columns from currentColIndex up to colIndex, in this and every deeper header row,
	 * with the parent key and style, so the children's header merges into the parent's block.
	 * Failures such as a missing cell are logged and ignored.
	 */
	private void updateChildrenFieldKey(String fieldKey, int currentColIndex, int colIndex, int rowIndex,
										CellStyle cellStyle) {
		try {
			int r = rowIndex;
			while (r < headRows.size()) {
				SXSSFRow row = headRows.get(r++);
				for (int i = currentColIndex; i < colIndex; i++) {
					row.getCell(i).setCellValue(new XSSFRichTextString(fieldKey));
					row.getCell(i).setCellStyle(cellStyle);
				}
			}
		} catch (Exception e) {
			log.error("updateChildrenFieldKey error", e);
		}
	}
}
