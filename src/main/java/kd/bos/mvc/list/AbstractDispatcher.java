/*
 * The base for list dispatchers that build and enqueue a realtime scheduled job for an
 * asynchronous list query. createJob must run before dispatchJob: it creates the JobInfo kept in
 * the job field and fills in its name, task class, user, org, app and page parameters. It also
 * caches the sum QueryBuilder, the entity type and the filters in ListAsyncQueryContext, keyed by
 * the new task id. dispatchJob then sets the tenant and job ids and pushes the job through
 * JobDispatcherProxy. Subclasses supply the task class, the name prefix and the dispatch logic,
 * and they may hook into the job name suffix and the sum query.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.schedule.api.JobDispatcher;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.server.JobDispatcherProxy;

abstract class AbstractDispatcher {

    private ListDispatcherContext listDispatcherContext;
    private ListAsyncQueryContext listAsyncQueryContext;
    /**
     * Assigned only by createJob and read by dispatchJob, so dispatchJob must come after
     * createJob.
     */
    private JobInfo job;

    abstract String getTaskClassName();

    abstract String getJobName();

    AbstractDispatcher(ListDispatcherContext listDispatcherContext) {
        this.listDispatcherContext = listDispatcherContext;
        this.listAsyncQueryContext = new ListAsyncQueryContext(listDispatcherContext.getPageId());
    }

    ListDispatcherContext getListDispatcherContext() {
        return this.listDispatcherContext;
    }

    ListAsyncQueryContext getListAsyncQueryContext() {
        return this.listAsyncQueryContext;
    }

    abstract List<DispatchResult> dispatch();

    /**
     * assemble the sum {@link QueryBuilder}
     *
     * @param sumQueryBuilder the sum {@link QueryBuilder}
     */
    void assembleSumQueryBuilder(QueryBuilder sumQueryBuilder, JobContext jobContext) {

    }

    /**
     * This is a hook for a job name suffix; the default empty value leaves the name as the prefix
     * plus the entity name.
     */
    String getJobPostName(JobContext jobContext) {
        return "";
    }

    /**
     * Returns the generated global id used as the task id, which also keys the three cached items
     * below.
     */
    String createJob(JobContext jobContext) {
        this.job = new JobInfo();
        String taskId = String.valueOf(DB.genGlobalLongId());
        this.job.setTaskId(taskId);
        this.job.setJobType(JobType.REALTIME);
        // For example, a prefix "Sum" and entity "bill" with suffix "p2" give "Sumbill_p2", and a
        // blank suffix gives "Sumbill".
        String jobName = this.getJobName() + listDispatcherContext.getEntityName();
        String jobPostName = this.getJobPostName(jobContext);
        if (StringUtils.isNotBlank(jobPostName)) {
            jobName = jobName + "_" + jobPostName;
        }
        this.job.setName(jobName);
        this.job.setTaskClassname(this.getTaskClassName());
        this.job.setRunByUserId(RequestContext.get().getCurrUserId());
        this.job.setRunByOrgId(RequestContext.get().getOrgId());
        this.job.setAppId(this.listDispatcherContext.getAppId());

        // The sum builder starts with only the entity name and the timeout; the subclass hook may
        // add to it before it is cached.
        QueryBuilder sumQueryBuilder = createSumQueryBuilder();
        assembleSumQueryBuilder(sumQueryBuilder, jobContext);
        //缓存数据
        Map<String, Object> params = new HashMap<>();
        //缓存参数
        params.put("rootPageId", listDispatcherContext.getRootPageId());
        params.put("pageId", listDispatcherContext.getPageId());
        params.put("controlKey", PageRowCacheUtils.getControlKey());
        //判断是否使用了跨应用功能
        params.put("appId", listDispatcherContext.getAppId());
        params.put("checkRightAppId", listDispatcherContext.getCheckRightAppId());
        // A null main org is stored as an empty string rather than being left out.
        params.put("mainOrgId", listDispatcherContext.getMainOrgId() == null ? "" : listDispatcherContext.getMainOrgId().toString());
        this.job.setParams(params);

        //缓存汇总queryBuilder
        this.listAsyncQueryContext.cacheQueryBuilder(taskId, sumQueryBuilder);
        //缓存实体类
        this.listAsyncQueryContext.cacheEntityType(taskId, this.listDispatcherContext.getEntityType());
        //缓存Task内置过滤条件
        this.listAsyncQueryContext.cacheQFilters(taskId, this.listDispatcherContext.getFilters());

        return taskId;
    }

    void dispatchJob() {
        //填入租户ID
        this.job.setTenantId(RequestContext.get().getTenantId());
        //填入JOB的id
        if (StringUtils.isBlank(this.job.getId())) {
            long jobId = DB.genLongId("T_SCH_JOB");
            this.job.setId(String.valueOf(jobId));
        }
        // 推送job到队列
        JobDispatcher jobDispatcher = new JobDispatcherProxy();
        jobDispatcher.dispatch(this.job);
    }

    private QueryBuilder createSumQueryBuilder() {
        QueryBuilder sumQueryBuilder = new QueryBuilder();
        sumQueryBuilder.setEntityName(listDispatcherContext.getEntityName());
        //设置合计超时时间
        sumQueryBuilder.setTimeOutSecends(this.listDispatcherContext.getTimeOutSecends());
        return sumQueryBuilder;
    }
}
