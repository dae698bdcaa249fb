/*
 * Prepares the operate option for the report column configuration dialog. It loads the current
 * user's saved column-visibility map and applies those hide flags to the report list's columns at
 * any nesting depth. The columns are then passed on in serialized form, together with the entity
 * id, the list key and whether user grid configuration is allowed. It returns null when the view
 * has no report list.
 */
package kd.bos.mvc.report.operation;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ConfigureReportOperation extends ReportOpertion{
    @Override
    public OperateOption invokeOperation(String operationKey){
        ReportList reportList = view.getReportList();
        if (reportList == null) {
            return null;
        }
        OperateOption operateOption = OperateOption.create();
        long userId = RequestContext.get().getCurrUserId();
        // The setting key joins entity id, list key and a fixed suffix with underscores, e.g.
        // entity "rpt" and list "reportlistap" give "rpt_reportlistap_reportcolumnsmap".
        String key = view.getEntityId() + '_' + reportList.getKey() + '_' + "reportcolumnsmap";
        String columnsSetting = UserConfigServiceHelper.getSetting(userId, key);
        List<AbstractReportColumn> columns = reportList.getColumns();
        // With no saved setting, columns keep their current hide flags and are serialized
        // unchanged.
        if(columnsSetting != null){
            Map<String, Boolean> map;
            // The saved value is a Base64-serialized map from field key to hide flag; the cast is
            // unchecked, so a value of another shape fails only when it is used.
            map = (Map<String, Boolean>) SerializationUtils.deSerializeFromBase64(columnsSetting);
            for (AbstractReportColumn column : columns) {
                if(column instanceof ReportColumn){
                    ReportColumn c = (ReportColumn) column;
                    // Only field keys present in the map change a column; fields missing from the
                    // map keep their existing hide state.
                    if(map.get(c.getFieldKey()) != null){
                        c.setHide(map.get(c.getFieldKey()));
                    }
                }else if(column instanceof ReportColumnGroup) {
                    ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
                    List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
                    for (AbstractReportColumn reportColumn : childrenList) {
                        if(reportColumn instanceof ReportColumn){
                            ReportColumn c = (ReportColumn) reportColumn;
                            if(map.get(c.getFieldKey()) != null){
                                c.setHide(map.get(c.getFieldKey()));
                            }
                        }else if(reportColumn instanceof  ReportColumnGroup){
                            doMulGroup(reportColumn, map);
                        }
                    }
                }
            }
        }
        // Serialization happens after the hide flags are applied, so the option carries the merged
        // visibility.
        operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));
        operateOption.setVariableValue("entityId", view.getEntityId());
        operateOption.setVariableValue("controlKey", reportList.getKey());
        // Stored as the text "true" or "false", the inverse of isDisableUserGridConfig.
        operateOption.setVariableValue("bos_columnConfig", String.valueOf(!reportList.isDisableUserGridConfig()));
        return operateOption;
    }

    /**
     * Applies the hide map to every ReportColumn under a group and recurses into nested groups, so
     * recursion depth equals nesting depth; other column kinds are skipped.
     */
    private void doMulGroup(AbstractReportColumn column, Map<String, Boolean> map) {
        ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
        List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
        for (AbstractReportColumn reportColumn : childrenList) {
            if(reportColumn instanceof ReportColumn){
                ReportColumn c = (ReportColumn) reportColumn;
                if(map.get(c.getFieldKey()) != null){
                    c.setHide(map.get(c.getFieldKey()));
                }
            }else if(reportColumn instanceof  ReportColumnGroup){
                doMulGroup(reportColumn, map);
            }
        }
    }
}
