/*
 * Carries the identifiers, entity type, filters and timeout that an asynchronous list job
 * dispatched for one page needs. All values other than entity name, filters and timeout are fixed
 * at construction.
 */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

class ListDispatcherContext{

    protected String appId, checkRightAppId, rootPageId, pageId;
    private Long mainOrgId;
    protected MainEntityType entityType;
    private String entityName;
    /**
     * Defaults to 600 and keeps that value unless setTimeOutSecends is called.
     */
    private int timeOutSecends = 600;
    /**
     * Starts as an empty array rather than null, so reading filters before setFilters yields an
     * empty array.
     */
    private QFilter[] filters = new QFilter[0];

    /**
     * mainOrgId may be null; no argument is checked.
     */
    ListDispatcherContext(String appId, String checkRightAppId, String rootPageId, String pageId,  MainEntityType entityType, Long mainOrgId) {
        this.appId = appId;
        this.checkRightAppId = checkRightAppId;
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        this.entityType = entityType;
        this.mainOrgId = mainOrgId;
    }

    QFilter[] getFilters() {
        return filters;
    }

    void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    String getAppId() {
        return appId;
    }

    String getCheckRightAppId() {
        return checkRightAppId;
    }

    String getRootPageId() {
        return rootPageId;
    }

    String getPageId() {
        return pageId;
    }

    MainEntityType getEntityType() {
        return entityType;
    }

    String getEntityName() {
        return entityName;
    }

    int getTimeOutSecends() {
        return timeOutSecends;
    }

    void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    void setTimeOutSecends(int timeOutSecends) {
        this.timeOutSecends = timeOutSecends;
    }

    Long getMainOrgId() {
        return mainOrgId;
    }
}
