/*
 * Runs one queued summary query for a list control in the background, reading its builder, entity
 * type and filters from the page's ListAsyncQueryContext under this task's id. It checks before
 * and after the query that it is still the control's latest registered task, so stale results are
 * dropped. Results go into the page's summary cache as group-by or plain totals and are sent
 * through BillListAsyncSumCommander; a SQL timeout is cached and sent as a timeout instead. A
 * finished task clears its stored context and registration.
 */
package kd.bos.mvc.list;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.list.BillList;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.schedule.executor.AbstractTask;

public class SumGroupTask extends AbstractTask {

    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        String rootPageId = (String)params.get("rootPageId");
        String pageId = (String)params.get("pageId");
        String controlKey = (String)params.get("controlKey");
        String mainOrgIdStr = (String)params.get("mainOrgId");
        // A blank mainOrgId becomes null; a non-numeric one makes parseLong throw.
        Long mainOrgId = StringUtils.isNotBlank(mainOrgIdStr) ? Long.parseLong(mainOrgIdStr) : null;
        ListAsyncQueryContext listAsyncQueryContext = new ListAsyncQueryContext(pageId);
        QueryBuilder queryBuilder = listAsyncQueryContext.getQueryBuilder(taskId);
        SummaryResultsCache summaryResultsCache = new SummaryResultsCache(new PageCache(pageId), (String)params.get("controlKey"), queryBuilder.getGroupBySumFields());
        Log logger = LogFactory.getLog(BillList.class);
        // Returning on expiry leaves the registration alone, since it now belongs to a newer task.
        if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
            return;
        }
        MainEntityType entityType = listAsyncQueryContext.getEntityType(taskId);
        // Without an entity type the task quits without sending anything or cleaning up.
        if (entityType == null) {
            logger.info(String.format("SumGroupTaskError:entityType is null,may be page is released,rootPageId:%s,pageId:%s,controlKey:%s", rootPageId, pageId, controlKey));
            return;
        }
        queryBuilder.setEntityType(entityType);
        queryBuilder.setFilters(listAsyncQueryContext.getQFilters(taskId));
        String appId = (String)params.get("appId");
        String checkRightAppId = (String)params.get("checkRightAppId");
        // checkRightAppId falls back to appId when blank.
        if (StringUtils.isBlank(checkRightAppId))
            checkRightAppId = appId;
        BillListAsyncSumCommander billListAsyncSumCommander = new BillListAsyncSumCommander(rootPageId, pageId, queryBuilder.getGroupBySumFields(), appId, checkRightAppId, entityType);
        List<SummaryResult> summaryResults;
        try {
            summaryResults = SumQuery.getSummaryResults(queryBuilder);
            // Checked again because a newer task may have registered while the query ran.
            if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
                return;
            }
            // Results are cached as group-by results only when there is a group-by and at least
            // one group-by sum field; otherwise they are cached as plain totals.
            if (StringUtils.isNotBlank(queryBuilder.getGroupBy()) && queryBuilder.getGroupBySumFields() != null && !queryBuilder.getGroupBySumFields().isEmpty()) {
                summaryResultsCache.cacheGroupByAsyncResult(summaryResults);
            } else {
                summaryResultsCache.cacheSummaryResults(summaryResults);
            }
            billListAsyncSumCommander.sendNormal(summaryResults, summaryResultsCache.getPageSyncSummaryResults(), controlKey, mainOrgId);
        } catch (KDException e) {
            // Any error other than a SQL read/write timeout clears the stored context and
            // registration, then propagates.
            if (e.getErrorCode() != BosErrorCode.sQLRWTimeOut) {
                clearTask(listAsyncQueryContext, queryBuilder, controlKey);
                throw e;
            }
            billListAsyncSumCommander.sendTimeOut(summaryResultsCache.cacheAsyncTimeoutResult(queryBuilder.getQuerySumFields()), controlKey, mainOrgId);
        }
        // Reached only after success or a handled timeout.
        clearTask(listAsyncQueryContext, queryBuilder, controlKey);
    }

    // 清除已完成任务的登记
    private void clearTask(ListAsyncQueryContext listAsyncQueryContext, QueryBuilder queryBuilder, String controlKey) {
        listAsyncQueryContext.remove(taskId);
        if (StringUtils.isNotBlank(queryBuilder.getGroupBy())) {
            listAsyncQueryContext.cacheGroupByTask(controlKey, queryBuilder.getGroupBy(), "");
        } else {
            listAsyncQueryContext.cacheSumTask(controlKey, "");
        }
    }

    // 当前任务已不是该控件最新登记的任务时视为过期
    private boolean checkExpired(String pageId, String controlKey, ListAsyncQueryContext listAsyncQueryContext, QueryBuilder queryBuilder, Log logger) {
        // && binds tighter than ||: with a group-by, the task is compared against the group-by
        // registration; without one, it is compared against the sum registration.
        if (StringUtils.isNotBlank(queryBuilder.getGroupBy()) && !taskId.equals(listAsyncQueryContext.getGroupbyTask(controlKey, queryBuilder.getGroupBy())) || StringUtils.isBlank(queryBuilder.getGroupBy()) && !taskId.equals(listAsyncQueryContext.getSumTask(controlKey))) {
            logger.info(String.format("SumGroupTaskError:task has expired,taskId:%s,queryBuilder:%s,pageId:%s,controlKey:%s", taskId, queryBuilder, pageId, controlKey));
            return true;
        } else {
            return false;
        }
    }
}
