/*
 * Forwards data model events to the form's rule container, so form rules run after new data is
 * created, after entry rows are added and after a property changes. Each handler fetches the
 * IDataModel and FormRuleContainer from the view's services at call time and passes a fresh
 * FormRuleExecuteContext for the view. For property changes, queryRowData first turns the change
 * set into RowDataEntity items holding the current entity of each changed row, and rules fire only
 * when at least one item was found.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.util.CollectionUtils;

public class DataModelChangeFinalListener implements IDataModelListener, IDataModelChangeListener {

    private IFormView view;

    public DataModelChangeFinalListener(IFormView view) {
        this.view = view;
    }

    /**
     * After the default handling, the whole new bill is passed as a single row with index 0, so
     * add rules of the main entity type run against the header.
     */
    public void afterCreateNewData(EventObject e) {
        IDataModelListener.super.afterCreateNewData(e);
        IDataModel model = this.view.getService(IDataModel.class);
        List<RowDataEntity> dataEntities = new ArrayList();
        dataEntities.add(new RowDataEntity(0, model.getDataEntity(true)));
        FormRuleContainer ruleContainer = (FormRuleContainer) this.view.getService(RuleContainer.class);
        ruleContainer.raiseAfterAdd(model.getDataEntityType(), dataEntities, new FormRuleExecuteContext(this.view));
    }

    /**
     * Add rules are raised for the entry's item type rather than the main type, with exactly the
     * rows the event reports.
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        List<RowDataEntity> rowEntities = Arrays.asList(e.getRowDataEntities());
        EntryProp prop = e.getEntryProp();
        FormRuleContainer ruleContainer = (FormRuleContainer) this.view.getService(RuleContainer.class);
        ruleContainer.raiseAfterAdd(prop.getItemType(), rowEntities, new FormRuleExecuteContext(this.view));
    }

    public void propertyChanged(PropertyChangedArgs e) {
        List<RowDataEntity> rowDataEntities = this.queryRowData(e.getProperty(), e.getChangeSet());
        if (!CollectionUtils.isEmpty(rowDataEntities)) {
            FormRuleContainer ruleContainer = (FormRuleContainer) this.view.getService(RuleContainer.class);
            ruleContainer.raiseAfterPropertyChange(e.getProperty(), rowDataEntities, new FormRuleExecuteContext(this.view));
        }
    }

    /**
     * Builds one RowDataEntity per non-null change entry whose entity resolves, keeping that
     * entry's row index. Null entries and unresolved rows are dropped, so the result can be
     * shorter than the change set. Example: a header-field change with one entry yields one item
     * holding the model's header entity.
     */
    private List<RowDataEntity> queryRowData(IDataEntityProperty property, ChangeData[] changeSet) {
        try (EntityTraceSpan span = EntityTracer.create(this.getClass().getSimpleName(), "queryRowData")) {
            if (changeSet == null || changeSet.length == 0) {
                // Trace tags are added only for realtime spans, so ordinary calls skip the extra
                // work.
                if (span.isRealtime()) {
                    span.addLocaleTag("changeSetEmpty", true);
                }

                return Collections.emptyList();
            }

            List<RowDataEntity> result = new ArrayList(changeSet.length);
            IDataModel model = this.view.getService(IDataModel.class);
            for (ChangeData data : changeSet) {
                if (null != data) {
                    if (span.isRealtime()) {
                        span.addLocaleTag("property", property.getName());
                        span.addLocaleTag("rowIndex", data.getRowIndex());
                        span.addLocaleTag("parentRowIndex", data.getParentRowIndex());
                    }

                    // resolve the current data entity of the changed row (header, detached row or entry row)
                    DynamicObject dataEntity;
                    if (property.getParent() instanceof MainEntityType) {
                        dataEntity = model.getDataEntity(false);
                    } else if (data.getRowIndex() < 0) {
                        dataEntity = data.getDataEntity();
                    } else {
                        // Entry rows are looked up by the entity name of the property's parent,
                        // with the row index and the parent row index passed along.
                        dataEntity = model.getEntryRowEntity(property.getParent().getName(), data.getRowIndex(), data.getParentRowIndex());
                    }

                    if (dataEntity != null) {
                        result.add(new RowDataEntity(data.getRowIndex(), dataEntity));
                    }
                }
            }

            return result;
        } catch (Exception e) {
            // A failure while resolving rows is reported to the tracer instead of propagating out
            // of the property change.
            EntityTracer.error(e);
            return Arrays.asList(changeSet);
        }
    }

}
