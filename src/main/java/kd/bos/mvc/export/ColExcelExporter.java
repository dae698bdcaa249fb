/*
 * Wraps one grid column for Excel export. It reads each cell value from a row and carries a
 * per-cell style and style index that subclasses may set while producing that value. The static
 * factory chooses a report-specific subclass from the type of a report column's field property,
 * gives it the grid's workbook, and marks the column for desensitization; any other column gets
 * this plain wrapper. getValue resets the style and index for every cell, so callers must read
 * getCellStyle and getIndexOldStyle after calling getValue.
 */
package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.lang.Lang;

import org.apache.poi.ss.usermodel.CellStyle;

class ColExcelExporter {
    private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
    private IColumn column;
    protected CellStyle cellStyle;
    /**
     * Zero means no style index was chosen for the current cell; subclasses set other values, for
     * example the date exporter uses 3 and 5.
     */
    protected int indexOldStyle = 0;
    // 对齐方式，left/center/right
    private String align;

    public ColExcelExporter(IColumn column) {
        this.column = column;
    }

    public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        // Clearing these first stops a style chosen for the previous cell from carrying over to
        // this one.
        cellStyle = null;
        indexOldStyle = 0;
        return column.getValue(rowData, numberFormatProvider);
    }

    public IColumn getColumn() {
        return this.column;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public int getIndexOldStyle() {
        return indexOldStyle;
    }

    public static ColExcelExporter create(IColumn column, GridExcelExporter gridExcelExporter) {
        if (column instanceof ReportColumn) {
            ReportColumn reportCol = (ReportColumn)column;
            RptColExcelExporter colExcelExporter = null;

            // The checks run in this order and the first match wins; a property that matches none
            // falls through to the generic report exporter.
            if (reportCol.getFieldProperty() instanceof ComboProp) {
                colExcelExporter = new RptComboColExporter(column);
            } else if (reportCol.getFieldProperty() instanceof FlexProp) {
                // Flex columns also need the grid's format context, and decimal columns the grid's
                // show-zero setting, passed in before any value is read.
                colExcelExporter = new RptFlexColExcelExporter(column);
                ((RptFlexColExcelExporter)colExcelExporter).setFormatContext(gridExcelExporter.getFormatContext());
            } else if (reportCol.getFieldProperty() instanceof DecimalProp) {
                colExcelExporter = new RptDecimalColExcelExporter(column);
                ((RptDecimalColExcelExporter)colExcelExporter).setShowZero(gridExcelExporter.isShowZero());
            } else if (reportCol.getFieldProperty() instanceof DateTimeProp) {
                colExcelExporter = new RptDateColExcelExporter(column);
            } else if (reportCol.getFieldProperty() instanceof TimeProp) {
                colExcelExporter = new RptTimeColExcelExporter(column);
            } else if(reportCol.getFieldProperty() instanceof BooleanProp){
                colExcelExporter = new RptBoolColExcelExporter(column);
            } else
                colExcelExporter = new RptColExcelExporter(column);
            // Every report exporter needs the workbook before it builds a cell style, because the
            // style getters call createCellStyle on it.
            colExcelExporter.setWb(gridExcelExporter.getWb());
            // This column-level flag is set once for the current language and the EXPORT
            // operation; desensitizeValue still checks each row before masking.
            reportCol.setDesensitized(PrivacyCenterUtils.isDesensitizeField(reportCol.getFieldProperty(), Lang.get().toString(), "EXPORT"));
            return colExcelExporter;
        }
        return new ColExcelExporter(column);
    }

    void setAlign(String align) {
        this.align = align;
    }

    String getAlign(){
        // A null or empty align becomes "default", which getAlignment turns into GENERAL.
        if (StringUtils.isEmpty(align)) {
            return CELLSTYLE_ALIGN_DEFAULT;
        }
        return align;
    }
    
}
