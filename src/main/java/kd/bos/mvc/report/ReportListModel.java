/*
 * Loads report data for a grid control. query() records a row limit and a fresh query id in the
 * caches, then runs the report either synchronously through ReportService.doQuery or as a realtime
 * scheduled job. getRowData then reads pages of rows from the cached ReportTaskResult. For batch
 * results it first pulls more batches through doQueryByBatch; it also clamps reads to the row
 * limit, reruns the query once if reading fails, and turns rows into DynamicObjects typed from the
 * report columns. Shared state sits in the page cache and in the report cache keyed by pageId and
 * ctrlId. Direct Excel export adds the "_noQueryExport" suffix to pageId in both query() and batch
 * fetching, so the two places must stay in step.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.AlgoException;
import kd.bos.cache.ThreadCache;
import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.MulBasedataReportColumn;
import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportSysPublicParameter;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportListModel extends AbstractReportListModel {

    private static final Log log = LogFactory.getLog(ReportListModel.class);

    /**
     * Resource project name passed to ResManager.loadKDString for the error text in getRowData.
     */
    private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * App id used for query() in place of the item type's own app id whenever an app with this id
     * is deployed.
     */
    private static final String REPORT_APP = "report_exp";

    /**
     * 实现结果可能是同步查询实现，也可能是异步查询实现
     */
    protected void query() {
        IPageCache pageCache = getView().getPageCache();
        String pageId = getPageId();
        String ctrlId = getCtrlId();
        // 直接导出情况，获取最大值
        String directExportExcel = pageCache.get("DirectExportExcel");
        int limit;
        // Any non-empty DirectExportExcel value other than "exportreport" counts as direct export.
        // That run gets its own cache key, so its limit and results do not overwrite those of the
        // on-screen query.
        if(StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals("exportreport", directExportExcel)) {     // 如果是直接导出excel
            pageId += "_noQueryExport";
            // The configured limit is scaled by 10000. For example, a configured value of 50 gives
            // a cap of 500000 rows.
            limit = ReportSysPublicParameter.getMaxExportLimit() * 10000;   // 获取最大值
        }else {
            limit = ReportSysPublicParameter.getMaxQueryLimit() * 10000;
        }
        // The limit is stored under the possibly suffixed pageId; getReportResultLimit later reads
        // it back with getPageId().
        getReportCache().setReportResultLimit(pageId, ctrlId, new ReportResultLimit(limit));
        // A new id per run is written to the page cache and handed to the job or thread. Any stale
        // taskId from an earlier asynchronous run is removed, and the cache is saved before
        // dispatch.
        String reportQueryId = UUID.randomUUID().toString();
        pageCache.put("reportQueryId", reportQueryId);
        pageCache.remove("taskId");
        pageCache.saveChanges();
        String appId = getItemType().getAppId();
        if (ServiceLookup.hasDeployedAppId(REPORT_APP)) {
            appId = REPORT_APP;
        }
        // 是否异步查询
        if (isAsynQuery()) {
            asynQuery(reportQueryId, appId);
        } else {
            // Put on the thread cache so code running on this thread during the synchronous
            // doQuery call can read the query id and the effective pageId.
            ThreadCache.put("reportQueryId", reportQueryId);
            ThreadCache.put("bos_reportQuery_pageId", pageId);
            DispatchServiceHelper.invokeBOSService(appId, ReportService.class.getSimpleName(), "doQuery",
                    new Object[] {
                            pageId, ctrlId
                    });
        }
        // Runs after either path. Later getRowData calls depend on getReportTaskResult supplying
        // the new result and throw a KDBizException when none is available.
        setReportTaskResult(null);// 清理结果
    }

    /**
     * @param startIndex
     * @param length
     * @return 指定开始位置和长度的数据
     */
    @Override
    public DynamicObjectCollection getRowData(int startIndex, int length) {
        return getRowData(startIndex, length, null);
    }

    public DynamicObjectCollection getRowData(int startIndex, int length, String parentId) {
        return getRowData(startIndex, length, parentId, null, false);
    }

    protected DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq) {
        return getRowData(startIndex, length, parentId, currentSeq, false, true);
    }

    public DynamicObjectCollection getRowData(int startIndex, int length, boolean onlyWithSelectedRows) {
        return getRowData(startIndex, length, null, null, onlyWithSelectedRows);
    }

    private DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq,
        boolean onlyWithSelectedRows) {
        return getRowData(startIndex, length, parentId, currentSeq, onlyWithSelectedRows, true);
    }

    /**
     * Core paging routine. isRetry allows exactly one rerun of the query when the row set fails
     * with an AlgoException; the recursive call passes false, so a second failure is rethrown.
     */
    private DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq,
        boolean onlyWithSelectedRows, boolean isRetry) {
        ReportTaskResult result = getReportTaskResult();
        if (result == null) {
            log.info("ReportListModel.getRowData, reportTaskResult is null, pageId={}, ctrlId={}, parentId ={}",
                new Object[] {
                        getPageId(), getCtrlId(), parentId
                });
            throw new KDBizException(ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。",
                "ReportListModel_0", BOS_FORM_MVC, new Object[0]));
        }

        List<ReportColumn> cols = result.getReportColumnList();

        ReportQueryParam queryParam = getReportQueryParam();
        if (result instanceof ReportByBatchTaskResult) {
            // Index 0 with length 0 asks only for column headers, so no batch is fetched.
            if (startIndex == 0 && length == 0) {   // 只展示列头信息的场景

            }else {
                ReportByBatchTaskResult batchTaskResult = (ReportByBatchTaskResult)result;
                int prepare = preFetchBatchData(startIndex, length, parentId, currentSeq, batchTaskResult, queryParam);
                // An empty collection with the report's column type is returned only when the row
                // limit stopped fetching and the requested start lies beyond the rows already
                // loaded. Otherwise reading goes on with whatever is loaded.
                if (prepare < 0 && (startIndex > batchTaskResult.getBatchLoadInfo().getLoadedRowCount())) {
                    DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), cols);
                    return new DynamicObjectCollection(itemType, null);
                }
            }
        }
        // A negative start or length collapses to an empty request rather than being passed on to
        // the result.
        if (startIndex < 0 || length < 0) {
            startIndex = length = 0;
        }
        ReportRowSet rowSet = null;
        try {
            rowSet = getReportRowSet(startIndex, length, parentId, currentSeq);
        } catch (AlgoException e) {
            log.warn("ReportListModel.getRowData error", e);
            if (isRetry) {
                // Drops the failed result and reruns the query synchronously before reading again.
                // This rerun uses the item type's app id and the unsuffixed pageId.
                this.setReportTaskResult(null);
                DispatchServiceHelper.invokeBOSService(this.getItemType().getAppId(),
                    ReportService.class.getSimpleName(), "doQuery", new Object[] {
                            getPageId(), getCtrlId()
                    });
                return getRowData(startIndex, length, parentId, currentSeq, onlyWithSelectedRows, false);
            }
            throw e;
        }

        DynamicObjectCollection rowColl = toDynamicObjectCollection(rowSet, cols, startIndex, parentId, onlyWithSelectedRows);
        processRowData(rowColl);
        return rowColl;
    }

    /**
     * Keeps calling doQueryByBatch while needFetchMore reports a positive batch index for the
     * requested window, caching the updated result after each batch. It returns -1 when the row
     * limit leaves nothing to read, the summed loaded row count once a batch reports no next
     * batch, or otherwise the non-positive value that ended the loop.
     */
    private int preFetchBatchData(int start, int limit, String parentId, Integer currentSeq,
        ReportByBatchTaskResult batchTaskResult, ReportQueryParam queryParam) {
        int batchIndex;
        int loadedCount = 0;
        Tuple<Integer, Boolean> t;
        boolean hasNext;
        while ((batchIndex = batchTaskResult.needFetchMore(start, limit, parentId, currentSeq)) > 0) {
            ReportResultLimit resultLimit = getReportResultLimit();
            if (resultLimit != null && resultLimit.isExceedLimitCount(start + limit)) {
                log.info("获取数据超过限制, limitCount={}, start={}, limit={}", resultLimit.getLimitCount(), start, limit);
                // Shrinks the window to fit the cap. For example, with limitCount 1000, start 990
                // and limit 50, limit becomes 10; with start 1000 it becomes 0 and the method
                // returns -1.
                limit = resultLimit.getLimitCount() - start;
                if (limit <= 0) {
                    return -1;
                }
            }
            String pageId = getPageId();
            String ctrlId = getCtrlId();

            String directExportExcel = getView().getPageCache().get("DirectExportExcel");
            if(StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals("exportreport", directExportExcel)) {     // 如果是直接导出excel
                pageId += "_noQueryExport";
            }

            ReportBatchQueryResult result =
                (ReportBatchQueryResult)DispatchServiceHelper.invokeBOSService(this.getItemType().getAppId(),
                    ReportService.class.getSimpleName(), "doQueryByBatch",
                    new Object[] {
                            new ReportBatchQueryParameter(pageId, ctrlId, batchIndex)
                    });
            t = batchTaskResult.addBatchData(start, limit, batchIndex, parentId, currentSeq, result);
            hasNext = (boolean)t.item2;
            // Saved after every batch so the cached result matches the loaded data even if a later
            // batch call throws.
            this.getReportCache().setReportTaskResult(pageId, ctrlId, batchTaskResult);
            loadedCount += (int)t.item1;
            if (!hasNext) {
                return loadedCount;
            }
        }
        // 无需继续拉取时返回批次索引
        return batchIndex;
    }

    /**
     * Formats the summary row. One scratch object of the report type is reused: each summary value
     * found in getSummaryValueMap is set on it and then passed through its column's formatCell.
     * Columns without a summary value are left out, and the map is empty when there is no task
     * result.
     */
    protected Map<String, Object> formatSummaryValue() {
        @SuppressWarnings("unchecked")
        Map<String, Object> formatSummaryValue = (Map<String, Object>)new HashMap(16);

        ReportTaskResult result = getReportTaskResult();
        if (result != null) {
            List<ReportColumn> cols = result.getReportColumnList();
            DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), cols);
            DynamicObject obj = new DynamicObject(itemType);
            for (AbstractReportColumn column : cols) {
                String fieldKey = ((ReportColumn)column).getFieldKey();
                if (this.getSummaryValueMap().containsKey(fieldKey)) {
                    Object srcValue = this.getSummaryValueMap().get(fieldKey);
                    obj.set(fieldKey, srcValue);
                    Object formatValue = ((ReportColumn)column).formatCell(obj, srcValue, null);
                    formatSummaryValue.put(fieldKey, formatValue);
                }
            }
        }
        return formatSummaryValue;
    }

    /**
     * Reads one page from the task result. When the window passes the row limit, length is cut to
     * the remaining rows. For example, limitCount 1000, start 980 and length 50 give length 20,
     * and the limit is written back to the report cache.
     */
    private ReportRowSet getReportRowSet(int startIndex, int length, String parentId, Integer currentSeq) {
        ReportTaskResult result = getReportTaskResult();
        ReportResultLimit limit = getReportResultLimit();
        if (limit != null && limit.isExceedLimitCount(startIndex + length)) {
            log.info("获取数据超过限制, limitCount={}, start={}, limit={}", limit.getLimitCount(), startIndex, length);
            length = limit.getLimitCount() - startIndex;
            this.getReportCache().setReportResultLimit(getPageId(), getCtrlId(), limit);
        }
        return result.getData(startIndex, length, parentId, currentSeq);
    }

    /**
     * Builds a typed collection from the row set. It first maps each column to a row-set key and a
     * property, skipping columns that are absent from the row set or have no property. It then
     * converts each row, numbers top-level rows and finally loads referenced basedata for the
     * whole page in one call.
     */
    private DynamicObjectCollection toDynamicObjectCollection(ReportRowSet rowSet, List<ReportColumn> columns,
        int startIndex, String parentId, boolean onlyWithSelectedRows) {
        DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), columns);
        registOtherProperty(itemType);
        DynamicObjectCollection rowData = new DynamicObjectCollection(itemType, null);
        // Treated as a plain data-source query only when there is no report plugin class, no query
        // plugins and a data source id is set. Only then are multi-basedata columns read from
        // their ".fbasedataid" sub-column.
        Boolean isQueryDS = StringUtils.isBlank(this.getPluginClassName())
                && CollectionUtils.isEmpty(this.getReportQueryPlugins())
                && !StringUtils.isBlank(this.getDataSourceId());
        List<Tuple<String, DynamicProperty>> colMap = new ArrayList<>(itemType.getProperties().size());
        for (ReportColumn column : columns) {
            String key = column.getDateIndex() == null ? column.getFieldKey() : column.getDateIndex();
            if (isQueryDS && column instanceof MulBasedataReportColumn) {
                key += ".fbasedataid";
            }
            if (!rowSet.containsColumn(key))
                continue;
            DynamicProperty property = itemType.getProperty(column.getFieldKey());
            if (property == null) {
                // Date-indexed columns fall back to a property named dateIndex + "_" + fieldKey.
                // For example, dateIndex "d1" and fieldKey "amount" give "d1_amount".
                String propName = column.getDateIndex() == null ? column.getFieldKey()
                    : column.getDateIndex() + "_" + column.getFieldKey();
                property = itemType.getProperty(propName);
                if (property == null)
                    continue;
            }
            colMap.add(new Tuple<>(key, property));
        }

        AbstractGrid.GridState entryState = getEntryState();
        // Sequence numbers continue from the page start, so row 1 of a page starting at 40 gets
        // 41. Skipped unselected rows still advance seq, keeping it aligned with the grid's row
        // numbers.
        int seq = startIndex + 1;
        while (rowSet.next()) {
            if (onlyWithSelectedRows && !isSelectedData(entryState, seq)) {
                seq++;
                continue;
            }
            DynamicObject obj = toDynamicObject(rowSet, itemType, colMap, isQueryDS);
            // Only top-level reads (parentId null) on types that have an fseq property get a
            // sequence number.
            if ((parentId == null) && (itemType.getProperty("fseq") != null)) {
                obj.set("fseq", seq);
            }
            seq++;
            rowData.add(obj);
        }
        BusinessDataReader.loadRefence(rowData.toArray(new DynamicObject[] {}), itemType);
        return rowData;
    }

    /**
     * In select-all mode the state's notSelRows lists rows that were unticked, so a row counts as
     * selected when it is not listed. Otherwise selRows lists the ticked rows. A missing list
     * means no row is selected.
     */
    private boolean isSelectedData(AbstractGrid.GridState entryState, int seq) {
        // 取反操作，当前行是勾选行但不在未勾选行中
        if (entryState.isSelectAllRows() && entryState.get("notSelRows") != null
            && !((List)entryState.get("notSelRows")).contains(seq)) {
            return true;
        }
        // 当前行是勾选行
        if (!entryState.isSelectAllRows() && entryState.get("selRows") != null
            && ((List)entryState.get("selRows")).contains(seq)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the grid state from the JSON held under "controlstates" in the page cache. Lookup
     * by control id is case-insensitive, and an empty state is used when nothing is stored.
     */
    private AbstractGrid.GridState getEntryState() {
        IPageCache pageCache = getView().getPageCache();
        Map<String, Object> controlViewStates;
        String states = pageCache.get("controlstates");
        if (StringUtils.isBlank(states)) {
            controlViewStates = new BosCaseInsensitiveMap();
        } else {
            controlViewStates =
                (Map<String, Object>)SerializationUtils.fromJsonString(states, BosCaseInsensitiveMap.class);
        }
        Map<String, Object> state = (Map<String, Object>)controlViewStates.get(getCtrlId());
        if (state == null) {
            state = new HashMap<>();
        }
        return new AbstractGrid.GridState(getCtrlId(), state);
    }

    /**
     * Hook for subclasses to add extra properties to the row type before any row is built; the
     * base version adds nothing.
     */
    protected void registOtherProperty(DynamicObjectType type) {}

    private DynamicObject toDynamicObject(ReportRowSet rowSet, DynamicObjectType itemType,
        List<Tuple<String, DynamicProperty>> colMap, boolean isQueryDS) {
        DynamicObject obj = new DynamicObject(itemType);
        // Values are written with setValueFast between beginInit and endInit, which brackets the
        // whole row fill.
        obj.beginInit();
        for (Tuple<String, DynamicProperty> colItem : colMap) {
            String key = colItem.item1;
            DynamicProperty property = colItem.item2;
            // In data-source mode, collection properties other than multi-basedata are left empty,
            // and multi-basedata gets one entry per distinct id.
            if (isQueryDS && (property instanceof ICollectionProperty)) {
                if (property instanceof MulBasedataProp) {
                    DynamicObjectCollection objs =
                        (DynamicObjectCollection)obj.get(property);
                    String str = rowSet.getObject(key) == null ? null : rowSet.getObject(key).toString();
                    if (StringUtils.isNotBlank(str)) {
                        // The cell holds comma-separated ids. For example, "3,3,null,5" becomes
                        // entries with ids 3 and 5, because duplicates, empty parts and the
                        // literal "null" are dropped. A non-numeric part makes Long.parseLong
                        // throw NumberFormatException.
                        String[] strs = str.split(",");
                        String[] uniqueStrs = unique(strs);
                        for (int i = 0; i < uniqueStrs.length; i++) {
                            if (!StringUtils.isEmpty(uniqueStrs[i])
                                && !StringUtils.equals(uniqueStrs[i], "null")) {
                                DynamicObject col = objs.addNew();
                                col.set("fbasedataid_id", Long.parseLong(uniqueStrs[i]));
                            }
                        }
                    }
                }
                continue;
            }

            // Basedata and bill reference cells hold only the id, so it goes into the reference id
            // property; the referenced objects are filled later by BusinessDataReader.loadRefence.
            if ((property instanceof BasedataProp)) {
                ((BasedataProp) property).getRefIdProp().setValueFast(obj, rowSet.getObject(key));
            } else if (property instanceof RefBillProp
                    && ((RefBillProp) property).getRefIdProp() != null) {
                ((RefBillProp) property).getRefIdProp().setValueFast(obj, rowSet.getObject(key));
            } else {
                property.setValueFast(obj, rowSet.getObject(key));
            }
        }
        obj.endInit();
        return obj;
    }

    /**
     * Removes duplicates while keeping the order in which each value first appears.
     */
    private String[] unique(String[] arr) {
        List<String> list = new ArrayList<String>(Arrays.asList(arr));
        list = list.stream().distinct().collect(Collectors.toList());
        return new ArrayList<String>(list).toArray(new String[list.size()]);
    }

    /**
     * Lets report view plugins adjust the finished page in place, together with the query
     * parameters cached for this page. Nothing happens when the view's plugin proxy is not a
     * ReportViewPluginProxy.
     */
    private void processRowData(DynamicObjectCollection pageData) {
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(getPageId());
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        if ((pluginProxy instanceof ReportViewPluginProxy)) {
            ((ReportViewPluginProxy)pluginProxy).fireProcessRowData(getCtrlId(), pageData, queryParam);
        }
    }

    /**
     * 异步查询报表
     * 
     * @param appId
     */
    private void asynQuery(String reportQueryId, String appId) {

        // Dispatches a realtime job whose parameters carry the page, control, app and query ids.
        // The returned task id is kept in the page cache, and progress is seeded at 5 before the
        // job begins.
        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);// 任务类型是临时调度类型
        job.setName(getItemType().getDisplayName().getDefaultItem());
        job.setTaskClassname("kd.bos.mvc.report.ReportTask");
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setRunByOrgId(RequestContext.get().getOrgId());
        job.setAppId(appId);
        Map<String, Object> params = new HashMap<>();
        params.put("pageId", getPageId());
        params.put("ctrlId", getCtrlId());
        params.put("appId", appId);
        params.put("type", "reportQuery");
        params.put("reportQueryId", reportQueryId);
        job.setParams(params);
        String taskId = JobClient.dispatch(job);
        IPageCache pageCache = getView().getPageCache();
        pageCache.put("taskId", taskId);
        ReportCacheManager.getInstance().getCache().setProgress(getPageId(), 5);// 查询进度在查询线程还未开始前，设置为5%
    }

    /**
     * Returns null when no task parameter is cached for this page and control; otherwise the
     * report cache derives the extra parameter from it.
     */
    public Object getOtherQueryParam() {
        ReportTaskParam param = this.getReportCache().getReportTaskParam(getPageId(), getCtrlId());
        if (param == null) {
            return null;
        }
        return this.getReportCache().getOtherQueryParam(param, getPageId());
    }

    public ReportQueryParam getReportQueryParam() {
        return this.getReportCache().getReportQueryParam(this.getPageId());
    }

    /**
     * 获取结果限制信息，直接导出或大数据导出时不进行限制
     */
    private ReportResultLimit getReportResultLimit() {
        // A null result means reads are not capped. This holds for direct export with any value
        // other than "exportreport", and for a thread flagged with bos_report_limit_type
        // "largeDataExport".
        String directExportExcel = getView().getPageCache().get("DirectExportExcel");
        // 直接导出时，不进行限制
        if(StringUtils.isNotEmpty(directExportExcel)) {
            if(!StringUtils.equals(directExportExcel, "exportreport")) {       // 不是excel导出，不进行设置
                return null;
            }
        }
        // 判断是否大数据导出
        Object type = ThreadCache.get("bos_report_limit_type");
        if(null != type && type instanceof String && StringUtils.equals("largeDataExport",
                (String) type)) {
            return null;
        }

        return this.getReportCache().getReportResultLimit(getPageId(), getCtrlId());
    }

}
