/*
 * Extends the dispatcher context with the sum fields an asynchronous total job computes;
 * ListDataProvider fills it with the sum fields not covered by group-by.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

class SumDispatcherContext extends ListDispatcherContext {

    private List<ListField> sumFields;

    SumDispatcherContext(List<ListField> sumFields, String appId, String checkRightAppId, String rootPageId, String pageId,  MainEntityType entityType,  Long mainOrgId) {
        super(appId, checkRightAppId, rootPageId, pageId, entityType, mainOrgId);
        this.sumFields = sumFields;
    }

    List<ListField> getSumFields() {
        return sumFields;
    }
}
