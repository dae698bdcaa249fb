/*
 * Holds the settings one bill list query runs with: the selected fields, the ordering flags, the
 * row cap, the timeout, the route and archive keys, the user options, the filter, the entity, and
 * the Ctsy app ids. It is a plain mutable holder with no logic. Each getter returns the stored
 * reference and each setter stores its argument as given, so a list read from here and then
 * changed is changed in the context as well. Some fields get defaults when the object is built.
 * The others, such as selectFields, listFields, filterParameter and entityType, stay null until
 * their setters run.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

/**
 * BillList使用的上下文信息
 * 
 */
class BillListContext {

    /**
     * Starts as an empty string rather than null, so getRouteKey returns non-null until a caller
     * sets null explicitly.
     */
    private String routeKey = "";

    // 归档键
    private String achiveKey = "";

    // 查询字段
    private List<String> selectFields;

    // 不需要参与比较的列表字段(比如常量)
    private List<String> selectFieldsWithNotCompare = new ArrayList<String>(10);

    // 该标志位用以判断当前是否默认排序
    private boolean defaultOrder = true;

    // 用户个性化设置
    private ListUserOption listUserOption = new ListUserOption();

    // 列表字段控制规则
    private FieldControlRules fieldControlRules;

    /** 单次查询允许最大返回行数(默认十万条) */
    private int maxReturnData = 100000;

    /** 分组查询汇总类字段 */
    private List<String> groupBySumFields = new ArrayList<String>(10);

    /**
     * Defaults to false.
     */
    private boolean keepEntrySeqOrder;

    /**
     * Read once per instance, when it is built, from the JVM system property
     * listQuery.timeOutSecends. If the property is missing or not an integer, the value is 30. For
     * example, -DlistQuery.timeOutSecends=60 gives 60.
     */
    private int timeOutSecends = Integer.getInteger("listQuery.timeOutSecends", 30);

    /**
     * 是否全选
     */
    private boolean isSelectedAllRows;

    /**
     * Defaults to false.
     */
    private boolean isNeedResum;

    /** 是否需要关键字段作为附加字段 */
    private boolean isNeedKeyFields;

    /** 是否是表头排序 */
    private boolean isFormHeaderOrder;

    //是否启用强制默认排序
    private boolean defaultOrderByForce;

    /**
     * Null until setListFields is called.
     */
    private List<ListField> listFields;

    private String pageId;

    /**
     * 信使场景下，引入方应用id
     */
    private String appId;

    /**
     * 信使场景下，权限检查的被引入方应用id
     */
    private String checkRightAppId;

    private String rootPageId;

    private Long mainOrgId;

    /**
     * Package-private, so code in this package can read it directly as well as through isLookup.
     * Defaults to false.
     */
    boolean lookup = false;

    private FilterParameter filterParameter;

    private EntityType entityType;

    // 表单编码
    private String entityId;

    /**
     * Defaults to true, unlike the other boolean flags here, which start false.
     */
    private boolean isAsyncSum = true;

    /*********************信使标志*********************/
    /**
     * 是否是通过信使打开的表单
     */
    private boolean isComeFromCtsy;

    /*********************信使标志*********************/

    boolean isDefaultOrderByForce() {
        return defaultOrderByForce;
    }

    void setDefaultOrderByForce(boolean defaultOrderByForce) {
        this.defaultOrderByForce = defaultOrderByForce;
    }

    List<ListField> getListFields() {
        return listFields;
    }

    void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    String getPageId() {
        return pageId;
    }

    void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    boolean isLookup() {
        return lookup;
    }

    void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    FilterParameter getFilterParameter() {
        return filterParameter;
    }

    void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    EntityType getEntityType() {
        return entityType;
    }

    void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    String getEntityId() {
        return entityId;
    }

    void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    FieldControlRules getFieldControlRules() {
        return fieldControlRules;
    }

    void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    List<String> getSelectFields() {
        return selectFields;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * through getSelectFields.
     */
    void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    /**
     * Replaces the preset empty list. Passing null makes getSelectFieldsWithNotCompare return
     * null.
     */
    void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    ListUserOption getListUserOption() {
        return listUserOption;
    }

    void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    boolean isNeedResum() {
        return isNeedResum;
    }

    void setNeedResum(boolean isNeedResum) {
        this.isNeedResum = isNeedResum;
    }

    boolean isNeedKeyFields() {
        return isNeedKeyFields;
    }

    void setNeedKeyFields(boolean isNeedKeyFields) {
        this.isNeedKeyFields = isNeedKeyFields;
    }

    boolean isSelectedAllRows() {
        return isSelectedAllRows;
    }

    void setSelectedAllRows(boolean isSelectedAllRows) {
        this.isSelectedAllRows = isSelectedAllRows;
    }

    boolean isDefaultOrder() {
        return defaultOrder;
    }

    void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    int getMaxReturnData() {
        return maxReturnData;
    }

    /**
     * No range check is made; zero or a negative value is stored as given.
     */
    void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    String getRouteKey() {
        return routeKey;
    }

    void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    String getAchiveKey() {
        return achiveKey;
    }

    void setAchiveKey(String achiveKey) {
        this.achiveKey = achiveKey;
    }

    List<String> getGroupBySumFields() {
        return groupBySumFields;
    }

    /**
     * Replaces the preset empty list with the caller's reference. Null is stored as given.
     */
    void setGroupBySumFields(List<String> groupBySumFields) {
        this.groupBySumFields = groupBySumFields;
    }

    int getTimeOutSecends() {
        return timeOutSecends;
    }

    /**
     * Overrides the value taken from the system property, for this context only.
     */
    void setTimeOutSecends(int timeOutSecends) {
        this.timeOutSecends = timeOutSecends;
    }

    public boolean isAsyncSum() {
        return isAsyncSum;
    }

    public void setAsyncSum(boolean asyncSum) {
        isAsyncSum = asyncSum;
    }

    public boolean isFormHeaderOrder() {
        return isFormHeaderOrder;
    }

    public void setFormHeaderOrder(boolean formHeaderOrder) {
        isFormHeaderOrder = formHeaderOrder;
    }

    public boolean isKeepEntrySeqOrder() {
        return keepEntrySeqOrder;
    }

    public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
        this.keepEntrySeqOrder = keepEntrySeqOrder;
    }

    /**
     * 判断是否是通过信使打开的表单
     */
    public boolean isComeFromCtsy() {
        return isComeFromCtsy;
    }

    public void setComeFromCtsy(boolean comeFromCtsy) {
        isComeFromCtsy = comeFromCtsy;
    }
}
