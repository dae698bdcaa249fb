/*
 * Serves a web API request that returns one page of look-up rows for the basedata entity named by
 * formId. execute checks the parameters, then readLookUpDatas builds a ListShowParameter and
 * attaches permission, approval, enabled, search and controller-plugin filters to it. It then runs
 * BaseDataSearchHelper with paging derived from the request's page and size values. The column
 * layout comes from the entity's fuzzy search setting plus any columns contributed by the
 * addFuzzySearchField service. Metadata, the setting and the field lists are loaded lazily into
 * instance fields and reused for the rest of the instance's life.
 */
package kd.bos.mvc.kwc.v1.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseDataControllerService;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserService;

class LoadLookUpDatas extends AbstractKWCOperateWebApi {
    private static final Log log = LogFactory.getLog(LoadLookUpDatas.class);

    /**
     * Upper bound for the page size, whether it comes from the request or from the setting; larger
     * values are clamped to it.
     */
    private static final int PAGE_SIZE_MAX = 50;
    /**
     * Used when the resolved page size is zero or negative.
     */
    private static final int PAGE_SIZE_DEF = 20;

    /**
     * Request key for the search text; checkParams requires the key to be present, although its
     * value may be blank.
     */
    private static final String PARAM_SEARCH = "search";

    /**
     * Lazily filled caches: each getter loads its value on first use and returns the stored value
     * after that.
     */
    private BasedataEntityType bdType;
    private FormConfig formConfig;
    private FuzzySearch setting;
    private List<String> searchFields;
    private List<String> showFields;
    /**
     * Returned as is by loadPermAndBdCtrlFilter when non-null, instead of calling
     * PermissionService.
     */
    private List<QFilter> permAndBdCtrlFilters;
    private AddFuzzySearchEvent addFuzzySearchEvent;

    @Override
    protected IFormView getView() {
        // 不需要
        return null;
    }

    @Override
    protected String getOpPermItemId() {
        // 不需要检查功能权限
        return null;
    }

    @Override
    protected RestApiResponse<String> checkFuncPermission() {
        // 不需要检查功能权限
        return null;
    }

    /**
     * 获取校验权限应用编码
     *
     * @return
     */
    protected String getCheckRightAppId() {
        // An app id passed in the request takes precedence over the app that owns the basedata
        // form.
        String appId = (String) requestData.get("checkRightAppId");
        if (StringUtils.isNotBlank(appId)) {
            return appId;
        }
        else {
            // 未传入时取基础资料窗体所属应用
            return this.getFormConfig()
                       .getBizAppNumber();
        }
    }

    // 基础资料的实体
    protected BasedataEntityType getBasedataEntityType() {
        if (bdType != null) {
            return this.bdType;
        }

        bdType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(formId);
        return bdType;
    }

    // 基础资料的窗体
    protected FormConfig getFormConfig() {
        if (formConfig != null) {
            return formConfig;
        }

        formConfig = FormMetadataCache.getFormConfig(this.formId);
        return formConfig;
    }

    // 基础资料的模糊搜索设置
    private FuzzySearch getSetting() {
        if (setting != null) {
            return setting;
        }

        this.setting = loadLookUpSetting();
        return this.setting;
    }

    private List<String> getShowFields() {
        if (showFields != null) {
            return showFields;
        }

        FuzzySearch setting = getSetting();

        // Keeps the combo list column ids in their original order, and a repeated id keeps only
        // its first position. For example, [number, name, number] becomes [number, name].
        showFields = setting
                .getComboListFields()
                .stream()
                .map(s -> s.getId())
                .distinct()
                .collect(Collectors.toList());

        return showFields;
    }

    // 检索时可检索项，剔除无读权限
    private List<String> getSearchFields() {
        if (searchFields != null) {
            return searchFields;
        }

        FuzzySearch setting = getSetting();
        BasedataEntityType dt = getBasedataEntityType();
        // Keeps only the fields for which hasReadFieldRight returns true.
        List<String> list = new ArrayList<>(setting.getSearchFields().size());

        for (String searchField : setting.getSearchFields()) {
            if (this.hasReadFieldRight(dt, searchField)) {
                list.add(searchField);
            }
        }
        searchFields = list;
        return searchFields;
    }

    private int getPageIndex() {
        // A missing or blank page, or a value of zero or less, gives page 1. A non-numeric value
        // makes parseInt throw, and execute turns that into a 500 response.
        String paramValue = (String) requestData.get("page");

        if (StringUtils.isBlank(paramValue)) {
            return 1;
        }
        int page = Integer.parseInt(paramValue);

        if (page <= 0) {
            return 1;
        }
        return page;
    }

    private int getPageSize() {
        FuzzySearch setting = getSetting();
        int size = setting.getPageSize();

        // The request's size overrides the setting, and the result is clamped. For example, "80"
        // gives 50, "0" gives 20, and a blank size with a setting of 30 gives 30.
        String sizeStr = (String) requestData.get("size");
        if (StringUtils.isNotBlank(sizeStr)) {
            size = Integer.parseInt(sizeStr);
        }
        if (size <= 0) {
            return PAGE_SIZE_DEF;
        }
        if (size > PAGE_SIZE_MAX) {
            return PAGE_SIZE_MAX;
        }
        return size;
    }

    /**
     * Returns the 1-based position of the page's first row. For example, page 3 with size 20 gives
     * (3-1)*20+1 = 41.
     */
    private int getStart() {
        int pageIndex = this.getPageIndex();
        int pageSize = this.getPageSize();
        int startIndex = (pageIndex - 1) * pageSize;
        return startIndex + 1;
    }

    /**
     * Returns the 1-based position of the page's last row. For example, page 3 with size 20 gives
     * 60.
     */
    private int getTop() {
        return this.getPageIndex() * this.getPageSize();
    }

    private String getSearchValue() {
        String val = (String) requestData.get(PARAM_SEARCH);

        if (StringUtils.isBlank(val)) {
            return "";
        }
        return val.trim();
    }

    // 传入组织
    private Long getOrgId() {
        // A blank orgId yields null, so the permission builders leave out their org restriction. A
        // non-numeric value throws NumberFormatException.
        String val = (String) requestData.get("orgId");

        if (StringUtils.isBlank(val)) {
            return null;
        }
        return Long.parseLong(val);
    }

    // 单据实体
    protected String getBandEntityNumber() {
        return (String) requestData.get("entityNumber");
    }

    // 单据字段,单据引用的基础资料字段
    protected String getBandFieldKey() {
        return (String) requestData.get("field");
    }

    @Override
    public RestApiResponse execute() {
        // The order is parameter check, then function permission, then the data read; the first
        // non-null response short-circuits and its body is recorded on the trace span.
        try (EntityTraceSpan span = EntityTracer.create("kwc", "AbstractKWCLoad.execute")) {
            RestApiResponse checkParamResult = checkParams();

            if (checkParamResult != null) {
                span.addLocaleTag("checkParams", checkParamResult.getBody());
                return checkParamResult;
            }
            RestApiResponse verifyResult = checkFuncPermission();

            if (null != verifyResult) {
                span.addLocaleTag("checkFuncPermission", verifyResult.getBody());
                return verifyResult;
            }
            return readLookUpDatas();
        }
        catch (Exception ex) {
            // Any failure, including number parsing errors from the request, is logged and
            // rethrown as a 500 with the system error code.
            log.warn(ex);
            throw new RestApiException(ex, HttpStatusCode.INTERNAL_SERVER_ERROR, BosErrorCode.systemError.getCode());
        }
        finally {
            // Runs clear() whether the request succeeded, returned early or threw.
            clear();
        }
    }

    // 校验基础资料id,字段名参数
    protected RestApiResponse checkParams() {
        // formId must resolve to a basedata entity type; any other entity type gets a 400
        // response.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);

        if (!(dt instanceof BasedataEntityType)) {
            return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "Please pass in the entity code of the basic information.");
        }

        if (!requestData.containsKey(PARAM_SEARCH)) {
            return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "Please pass in the search value.");
        }
        return null;
    }

    protected RestApiResponse readLookUpDatas() {
        // buildQueryParameter also loads the setting field through getSetting, and
        // createShowColumns below reads that field directly, so the call must come first.
        QueryLookUpdataParameter queryLookUpdataParameter = this.buildQueryParameter();

        if (queryLookUpdataParameter == null) {
            return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "Failed to construct the data retrieval condition. Please verify that the provided formId parameter is correct.");
        }

        BaseDataSearchHelper baseDataSearchHelper = new BaseDataSearchHelper(queryLookUpdataParameter);
        List<Object> allData = baseDataSearchHelper.queryLookUpdata();
        List<Object> queryData = new ArrayList<>();
        int startIndex = 0;
        // The query is asked for one row beyond the page. If more than pageSize rows come back,
        // only the first pageSize are returned and next is true. For example, with size 20, 21
        // rows give 20 rows and next=true, 12 rows give 12 rows and next=false, and no rows give
        // an empty list with next=false.
        int limit = getPageSize();
        boolean hasNext = false;

        if (!allData.isEmpty()) {
            // 取pageSize个数据，多出的数据表示还有下一页
            if (allData.size() <= limit) {
                limit = allData.size();
            }
            else {
                hasNext = true;
            }
            for (int i = startIndex; i < limit; i++) {
                queryData.add(allData.get(i));
            }
        }
        // The response body holds the column layout, the page of rows, the next-page flag and the
        // effective page size.
        Map<String, Object> data = new HashMap<>();
        data.put("columns", this.createShowColumns(setting, queryLookUpdataParameter.getFieldsIndexMap()));
        data.put("data", queryData);
        data.put("next", hasNext);
        data.put("size", this.getPageSize());
        return RestApiResponse.ok(data);
    }

    /**
     * 构建查询参数
     *
     * @return
     */
    private QueryLookUpdataParameter buildQueryParameter() {
        // A null list parameter leads readLookUpDatas to answer 400.
        ListShowParameter para = this.createAndSetListShowParameter();

        if (para == null) {
            return null;
        }
        // Filters are attached to para before para is stored on the query parameter.
        buildFilters(para);

        BasedataEntityType dt = getBasedataEntityType();
        FuzzySearch setting = getSetting();
        List<String> showFields = getShowFields();
        List<String> searchFields = getSearchFields();
        String searchValue = getSearchValue();
        Map<String, Integer> fieldsIndexMap = new HashMap<>();

        getFieldIndexMap(dt, showFields, fieldsIndexMap);
        int start = this.getStart();
        // One more than the page's last position, so the extra row signals a next page. For
        // example, page 2 with size 20 passes start 21 and limit 41.
        int limit = this.getTop() + 1;
        QueryLookUpdataParameter queryLookUpdataParameter =
                new QueryLookUpdataParameter(
                        dt,
                        searchFields,
                        showFields,
                        searchValue,
                        start,
                        limit,
                        fieldsIndexMap);
        queryLookUpdataParameter.setPara(para);
        queryLookUpdataParameter.setSortOrder(setting.getSortOrder());
        queryLookUpdataParameter.setDefaultSort(setting.isDefaultSort());
        return queryLookUpdataParameter;
    }

    /**
     * 构建筛选条件
     *
     * @param para
     */
    private void buildFilters(ListShowParameter para) {
        BasedataEntityType dt = getBasedataEntityType();

        // Filters are appended in this order: permission filters (with null entries skipped),
        // approved, enabled, search text, then filters from the basedata controller plugins.
        List<QFilter> filters = this.buildPermissionFilters();

        for (QFilter filter : filters) {
            if (filter != null) {
                para.getListFilterParameter().getQFilters().add(filter);
            }
        }

        QFilter auditFilter = PermissionFilterUtil.getApprovedFilter(dt);

        if (auditFilter != null) {
            para.getListFilterParameter().getQFilters().add(auditFilter);
        }
        QFilter enabledFilter = PermissionFilterUtil.getUsedFilter(dt);

        if (enabledFilter != null) {
            para.getListFilterParameter().getQFilters().add(enabledFilter);
        }
        QFilter searchFilter = this.buildSearchFilter();

        if (searchFilter != null) {
            para.getListFilterParameter().getQFilters().add(searchFilter);
        }
        // Each controller configured on the entity receives the same event, with source FUZZY and
        // operation name getLookUpList, and may add filters to it. Those filters are appended
        // after all the others.
        BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(
                this, para, BasedataControllerSourceEnum.FUZZY, null, "getLookUpList");

        List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());

        for (IBasedataController controller : controllers) {
            controller.buildBaseDataCoreFilter(event);
        }
        if (!event.getQfilters().isEmpty()) {
            para.getListFilterParameter().getQFilters().addAll(event.getQfilters());
        }
    }

    protected QFilter buildSearchFilter() {
        // Matches the trimmed search value against the permitted search fields of the entity.
        return BaseDataSearchHelper.getSearchFilter(this.getSearchValue(), this.getSearchFields(), this.getBasedataEntityType().getName());
    }

    /**
     * 构建权限filters
     *
     * @return
     */
    private List<QFilter> buildPermissionFilters() {
        String entityNumber = this.getBandEntityNumber();
        MainEntityType billType = null;
        IDataEntityProperty prop = null;

        // Field-level rules are used only when both the bill entity number and the field key are
        // given and that field is a BasedataProp on the bill. Otherwise the generic rules for
        // formId apply.
        if (StringUtils.isNotBlank(entityNumber)) {
            billType = EntityMetadataCache.getDataEntityType(entityNumber);
            String fieldKey = this.getBandFieldKey();

            if (StringUtils.isNotBlank(fieldKey)) {
                prop = billType.findProperty(fieldKey);
            }
        }

        if (prop instanceof BasedataProp) {
            // 单据引用的基础资料字段，按该字段取权限条件
            return this.getPermQFiltersByBasedataProp(billType, (BasedataProp) prop);
        }
        else {
            return this.getPermQFiltersByBaseEntity();
        }
    }

    /**
     * 通用取法，依据权限id
     *
     * @return
     */
    private List<QFilter> getPermQFiltersByBaseEntity() {
        List<QFilter> list = new ArrayList<>(10);

        String appId = getCheckRightAppId();
        String entityName = formId;

        // bdCtrl_isRemoveDup is always set to true. bdCtrl_useOrgIds is set only when an orgId was
        // passed, as a one-element list.
        Map<String, Object> customParam = new HashMap<>(2);
        customParam.put("bdCtrl_isRemoveDup", true);
        Long orgId = getOrgId();

        if (orgId != null) {
            List<Long> orgIds = new ArrayList<>(1);
            orgIds.add(orgId);
            customParam.put(("bdCtrl_useOrgIds"), orgIds);
        }
        List<QFilter> permAndBdCtrlFilters = loadPermAndBdCtrlFilter(appId, entityName, customParam);

        if (permAndBdCtrlFilters != null && !permAndBdCtrlFilters.isEmpty()) {
            list.addAll(permAndBdCtrlFilters);
        }
        return list;
    }

    /**
     * 引用的基础资料字段
     *
     * @param billType
     * @param prop
     * @return
     */
    private List<QFilter> getPermQFiltersByBasedataProp(MainEntityType billType, BasedataProp prop) {
        List<QFilter> filters = new ArrayList<>();

        String appId = getCheckRightAppId();
        long userId = RequestContext.get().getCurrUserId();
        TimeService timeService = new TimeService();
        UserService userService = new UserService();
        String baseEntityNumber = formId;
        Map<String, Object> ruleParams = new HashMap<>();

        // isLookUp is always set, while UseOrgId is added only when an orgId was passed.
        ruleParams.put("isLookUp", true);
        Long orgId = getOrgId();
        if (orgId != null) {
            ruleParams.put("UseOrgId", orgId);
        }
        ICorePermissionService corePermissionService = ServiceFactory.getService(ICorePermissionService.class);
        // The data permission filter is added without a null check; buildFilters skips null
        // entries when it copies them.
        filters.add(corePermissionService.getDataPermWithOrg(userId, appId, baseEntityNumber, ruleParams));
        filters.addAll(FilterUtil.buildSpecialDataPermFilter(timeService,
                userService, appId, baseEntityNumber));
        Map<String, Object> ruleForBdParam = new HashMap<>(16);
        // Stays empty when no orgId was given, so the basedata-prop rule is requested without an
        // org list.
        List<Long> useOrgIds = new ArrayList<>(1);
        if (orgId != null) {
            useOrgIds.add(orgId);
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        QFilter qfilter = permissionService.getDataRuleForBdProp(userId, appId, billType,
                prop.getName(), "47150e89000000ac", useOrgIds, ruleForBdParam);

        if (qfilter != null) {
            filters.add(qfilter);
        }
        return filters;
    }

    private FuzzySearch loadLookUpSetting() {
        BasedataEntityType refBDType = getBasedataEntityType();

        // Starts from the entity's stored fuzzy search setting. Columns from addFuzzySearchField
        // are appended after the existing combo list columns, each given the next free index.
        FuzzySearch fuzzySearch = BaseDataSearchHelper.loadLookUpSetting(refBDType);
        AddFuzzySearchEvent addFuzzySearchEvent = this.fireAddFuzzySearchEvent(refBDType);
        List<ShowColumn> showColumns = addFuzzySearchEvent.getShowColumns();

        for (ShowColumn showColumn : showColumns) {
            int comboListIndex = fuzzySearch.getComboListFields().size();
            ParameterHelper.addItem(fuzzySearch, showColumn.getId(), showColumn.getCaption(), showColumn.getWidth(), -1, comboListIndex, true);
        }
        // Captions are applied after the extra columns are added, so those columns are covered
        // too.
        BaseDataSearchHelper.setComboFieldCaption(refBDType, fuzzySearch);

        if (refBDType != null) {
            //若只有两列，且名称字段为空或者编码名称字段重复，添加第三列
            if (fuzzySearch.getComboListFields().size() == 2
                    && (StringUtils.equals(refBDType.getNumberProperty(), refBDType.getNameProperty())
                    || StringUtils.isBlank(refBDType.getNameProperty()))) {
                // Appends the number property as a third column, 156 wide, with its display name
                // as the caption. This happens when only two columns exist and the name property
                // is blank or equals the number property.
                fuzzySearch.getComboListFields().add(new ShowColumn(refBDType.getNumberProperty(), refBDType.findProperty(refBDType.getNumberProperty()).getDisplayName().toString(), 156, false));
            }
        }
        return fuzzySearch;
    }

    // 传入实体是否包括读该字段的权限
    @SuppressWarnings("unused")
    private boolean hasReadFieldRight(BasedataEntityType entityType, String colKey) {
        // 暂时默认有权限
        return true;
    }

    private ListShowParameter createAndSetListShowParameter() {
        // Approved, used and right flags are set on the list parameter. Filtering is done by the
        // QFilters that buildFilters adds.
        ListShowParameter para = CoreShowFormHelper.createShowListForm(formId, false);

        if (para == null) {
            return null;
        }
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setHasRight(true);
        return para;
    }

    private void getFieldIndexMap(
            BasedataEntityType basedataEntityType,
            List<String> showFields,
            Map<String, Integer> fieldsIndexMap) {
        // When the helper reports fewer than three positions, index 2 is moved to 1 to close the
        // gap. For example, {number:0, name:2} becomes {number:0, name:1}. Replacing the value of
        // an existing key does not change the map's structure during iteration.
        Map<String, Integer> indexMap = BaseDataSearchHelper.getFieldsIndexMap(basedataEntityType, showFields);

        if (indexMap != null && indexMap.size() < 3) {
            for (Map.Entry<String, Integer> entry : indexMap.entrySet()) {
                if (entry.getValue() == 2) {
                    indexMap.put(entry.getKey(), 1);
                }
            }
        }
        fieldsIndexMap.putAll(indexMap);
    }

    /**
     * Walks the combo list columns with a running index. A column whose mapped position equals the
     * index is inserted there. If the positions differ, an empty ShowColumn placeholder is added
     * first and the index moves on. Columns without a mapping are appended. For example, with
     * {A:0, B:2} and columns [A, B], A goes at 0, then at index 1 B's position 2 differs, so a
     * placeholder is added, the index becomes 2, and B goes at 2.
     */
    private List<ShowColumn> createShowColumns(FuzzySearch setting, Map<String, Integer> fieldsIndexMap) {
        int index = 0;
        List<ShowColumn> showColumns = new ArrayList<>();

        for (ShowColumn showColumn : setting.getComboListFields()) {
            if (fieldsIndexMap.containsKey(showColumn.getId())) {
                Integer i = fieldsIndexMap.get(showColumn.getId());

                if (i == index) {
                    showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                }
                else {
                    showColumns.add(new ShowColumn());

                    index++;
                    if (i == index) {
                        showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                    }
                }
            }
            else {
                showColumns.add(showColumn);
            }
            index++;
        }
        return showColumns;
    }

    /**
     * 加载权限.控制策略过滤条件
     *
     * @param appNumber
     * @param formNumber
     * @param customParam
     * @return List<QFilter>
     * @methodName loadPermAndBdCtrlFilter
     */
    private List<QFilter> loadPermAndBdCtrlFilter(String appNumber, String formNumber, Map<String, Object> customParam) {
        // Returns the cached field when it is set. Otherwise the filters come from
        // PermissionService for the given app, form and custom parameters.
        if (this.permAndBdCtrlFilters != null) {
            return this.permAndBdCtrlFilters;
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        return permissionService.getPermAndBdCtrlFilter(appNumber, formNumber, customParam);
    }

    private AddFuzzySearchEvent fireAddFuzzySearchEvent(BasedataEntityType refBDType) {
        // Returns the cached event when it is set. Otherwise the BaseDataControllerService's
        // addFuzzySearchField method is invoked in the basedata's own app, with the entity name as
        // its only argument.
        if (addFuzzySearchEvent != null) {
            return this.addFuzzySearchEvent;
        }
        return (AddFuzzySearchEvent) DispatchServiceHelper.invokeBOSService(refBDType.getAppId(),
                BaseDataControllerService.class.getSimpleName(), "addFuzzySearchField",
                new Object[]{refBDType.getName()});
    }
}
