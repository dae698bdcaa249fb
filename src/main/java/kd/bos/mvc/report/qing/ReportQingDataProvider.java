/*
 * Feeds the parent report view's data to Qing analysis. getMeta and getData both locate the parent
 * report view and read the columns stored in the cached task result of list "reportlistap". Both
 * rebuild the report type with ReportPropUtil and keep only columns whose property kind is
 * accepted. getMeta turns those columns into typed Field descriptors; getData reads a page of
 * report rows and converts each cell into a value in the same column order, published through a
 * key-to-position data index. Any exception is logged and an empty or partly filled result is
 * returned.
 */
package kd.bos.mvc.report.qing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportPropUtil;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;

/**
 * 报表QingData数据提供
 */
public class ReportQingDataProvider extends AbstractFormPlugin implements IQingDataProvider {

    private static final Log log = LogFactory.getLog(ReportQingDataProvider.class);

    /**
     * Filled lazily by getReportCache on first use and reused for this plugin instance afterwards.
     */
    private IReportCache reportCache;


    /**
     * The pageId argument is not used; the source view comes from the parent page id in the show
     * parameter.
     */
    @Override
    public QingMeta getMeta(String pageId) {
        QingMeta qingMeta = new QingMeta();
        try {
            IFormView parentView = getParentView();
            if (parentView instanceof IReportView) {
                IReportView reportView = (IReportView) parentView;
                Control control = reportView.getControl("reportlistap");
                if (control instanceof ReportList) {
                    List<ReportColumn> originReportColumns = getReportColumns(reportView, (ReportList) control);
                    ReportPropUtil.createReportType(reportView.getModel().getDataEntityType(), originReportColumns);
                    // The merge function keeps the first column when field keys repeat; without it
                    // Collectors.toMap would throw IllegalStateException on a duplicate key.
                    Map<String, ReportColumn> originColumnsMap = originReportColumns.stream().collect(Collectors.toMap(ReportColumn::getFieldKey, Function.identity(), (o, o2) -> o));
                    List<ReportColumn> reportColumns = getQingReportColumns(originReportColumns);
                    for (ReportColumn col : reportColumns) {
                        // The filtered list holds the same column objects as the original list, so
                        // caption, hide flag and type all describe the same column unless a key is
                        // duplicated.
                        qingMeta.addColumn(createField(col.getFieldKey(), col.getCaption(), getFiledType(originColumnsMap.get(col.getFieldKey())), col.isHide()));
                    }
                }
            }
        } catch (Exception e) {
            log.error("getMeta error", e);
        }
        return qingMeta;
    }

    /**
     * startRow is treated as 1-based: startRow 1 with limit 50 asks the report model for up to 50
     * rows from offset 0.
     */
    @Override
    public QingData getData(String pageId, int startRow, int limit) {
        QingData qingData = new QingData();
        try {
            IFormView parentView = getParentView();
            if (parentView instanceof IReportView) {
                IReportView reportView = (IReportView) parentView;
                if (parentView.getControl("reportlistap") instanceof ReportList) {
                    ReportList reportList = reportView.getControl("reportlistap");
                    List<ReportColumn> originReportColumns = getReportColumns(reportView, reportList);
                    Map<String, ReportColumn> originColumnsMap = originReportColumns.stream().collect(Collectors.toMap(ReportColumn::getFieldKey, Function.identity(), (o, o2) -> o));
                    ReportPropUtil.createReportType(reportView.getModel().getDataEntityType(), originReportColumns);
                    List<ReportColumn> columns = getQingReportColumns(originReportColumns);
                    // The index maps each field key to its slot in every row array, e.g. columns
                    // [a, b] give {a=0, b=1}.
                    qingData.setDataindex(createDataIndex(columns));

                    List<Object[]> data = new LinkedList<>();
                    DynamicObjectCollection rowData = reportList.getAbstractReportModel().getRowData(startRow - 1, limit);
                    // The number format provider is built only from the rows of this page.
                    NumberFormatProvider numberFormatProvider = new NumberFormatProvider(Collections.emptyList(), rowData);
                    for (DynamicObject rowDatum : rowData) {
                        Object[] row = new Object[columns.size()];
                        for (int index = 0; index < columns.size(); index++) {
                            String fieldKey = columns.get(index).getFieldKey();
                            ReportColumn column = originColumnsMap.get(fieldKey);
                            if (column != null) {
                                Object value;
                                // Basedata cells are read through the column's formatting
                                // getValue; when that returns an Object[], only element 1 is kept.
                                if (column.getFieldProperty() instanceof IBasedataField) {
                                    value = column.getValue(rowDatum, numberFormatProvider);
                                    if (value instanceof Object[]) {
                                        Object[] val = (Object[])value;
                                        value = val[1];
                                    }
                                } else {
                                    value = rowDatum.get(column.getFieldKey());
                                    // Combo cells replace the stored string with the result of
                                    // getItemByName; a non-String stored value raises
                                    // ClassCastException, which the outer catch handles.
                                    if (value != null && column.getFieldProperty() instanceof ComboProp) {
                                        value = ((ComboProp) column.getFieldProperty()).getItemByName((String)value);
                                    }
                                }
                                // Only DateTimeProp columns turn a Date into epoch milliseconds
                                // via getTime.
                                if (value instanceof Date && column.getFieldProperty() instanceof DateTimeProp) {
                                    Date date = (Date)value;
                                    value = date.getTime();
                                }
                                // Localized strings are flattened to their toString text so each
                                // cell holds a plain value.
                                if (value instanceof ILocaleString) {
                                    value = value.toString();
                                }
                                row[index] = value;
                            }
                        }
                        data.add(row);
                    }
                    // Rows are set only after every row converts; a failure midway leaves the data
                    // index set but no rows.
                    qingData.setRows(data);
                }
            }
        } catch (Exception e) {
            log.error("getData error", e);
        }
        return qingData;
    }

    private IReportCache getReportCache() {
        if (reportCache == null) {
            reportCache = ReportCacheManager.getInstance().getCache();
        }
        return reportCache;
    }

    /**
     * Returns null without a parent page id, which makes the callers' IReportView check fail and
     * yields an empty result.
     */
    private IFormView getParentView() {
        String parentPageId = getView().getFormShowParameter().getParentPageId();
        if (StringUtils.isNotBlank(parentPageId)) {
            return getView().getViewNoPlugin(parentPageId);
        }
        return null;
    }

    private List<ReportColumn> getReportColumns(IReportView reportView, ReportList reportList) {
        ReportTaskResult result = getReportCache().getReportTaskResult(reportView.getPageId(), reportList.getKey());
        // With no cached task result both meta and data come out empty rather than failing.
        if (result == null) {
            return Collections.emptyList();
        }
        return result.getReportColumnList();
    }

    /**
     * Keeps text, combo, basedata, date-time, boolean and non-formula decimal columns in their
     * original order. A column with a referenced basedata property stays only if its field is
     * basedata, its complex type is a MainEntityType, and that type has the property named by
     * getDisplayProp.
     */
    private List<ReportColumn> getQingReportColumns(List<ReportColumn> cols) {
        List<ReportColumn> columns = new ArrayList<>(cols.size());
        for (ReportColumn col : cols) {
            DynamicProperty fieldProperty = col.getFieldProperty();
            if (fieldProperty instanceof TextProp || fieldProperty instanceof ComboProp || fieldProperty instanceof IBasedataField
                    || fieldProperty instanceof DateTimeProp
                    || (fieldProperty instanceof DecimalProp && !(fieldProperty instanceof FormulaProp))
                    || fieldProperty instanceof BooleanProp) {
                if (col.getRefBasedataProp() != null) {
                    if (!(col.getFieldProperty() instanceof IBasedataField)) {
                        continue;
                    }
                    IDataEntityType bdType = ((IBasedataField)col.getFieldProperty()).getComplexType();
                    if (!(bdType instanceof MainEntityType)) {
                        continue;
                    }
                    IDataEntityProperty prop = bdType.getProperties().get(col.getDisplayProp());
                    if (prop == null) {
                        continue;
                    }
                }
                columns.add(col);
            }
        }
        return columns;
    }


    private Field createField(String key, LocaleString name, int fieldType, boolean hide) {
        Field field = new Field();
        field.setKey(key);
        field.setName(name);
        field.setFieldType(fieldType);
        field.setHide(hide);
        return field;
    }

    private Map<String,Integer> createDataIndex(List<ReportColumn> columns) {
        Map<String,Integer> index = new HashMap<>(columns.size());
        for (int i = 0; i < columns.size(); i++) {
            index.put(columns.get(i).getFieldKey(), i);
        }
        return index;
    }

    /**
     * Checks run in order and the first match wins, so a property matching several checks gets the
     * earliest type; anything unmatched, such as text, combo or basedata, is sent as String.
     */
    private int getFiledType(ReportColumn col) {
        IDataEntityProperty property = col.getFieldProperty();
        if (property instanceof IntegerProp) {
            return QingFieldType.Int.toNumber();
        }
        if (property instanceof DecimalProp) {
            return QingFieldType.Number.toNumber();
        }
        if (property instanceof DateProp) {
            return QingFieldType.Date.toNumber();
        }
        if (property instanceof DateTimeProp) {
            return QingFieldType.DateTime.toNumber();
        }
        if (property instanceof BooleanProp) {
            return QingFieldType.Boolean.toNumber();
        }
        return QingFieldType.String.toNumber();
    }
}
