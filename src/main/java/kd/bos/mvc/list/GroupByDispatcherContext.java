package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.MainEntityType;

/**
 * Adds the sum fields for a group-by query to ListDispatcherContext. The list is stored as given
 * and read back through getSumFields, and the other arguments go to the parent constructor.
 */
class GroupByDispatcherContext extends ListDispatcherContext {

    private List<String> sumFields;

    List<String> getSumFields() {
        return sumFields;
    }

    GroupByDispatcherContext(List<String> sumFields, String appId, String checkRightAppId, String rootPageId, String pageId,
                             MainEntityType entityType, Long mainOrgId) {
        super(appId, checkRightAppId, rootPageId, pageId, entityType, mainOrgId);
        this.sumFields = sumFields;
    }
}
