/*
 * Tree-shaped report model that runs its query through the report service's doQuery, synchronously
 * or as a realtime job handled by ReportTask, depending on the asynchronous-query setting. Child
 * nodes are loaded by writing the parent id into the cached task parameters, running doQuery again
 * and reading the nodes back from the report cache. Every remote call is routed to the
 * "report_exp" app when it is deployed and to the report's own app otherwise.
 */
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.report.AbstractReportTreeModel;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ReportTreeModel
  extends AbstractReportTreeModel
{
  private static final String EXPORTAPP = "report_exp";
  private static final Log log = LogFactory.getLog(ReportTreeModel.class);

  /**
   * Both paths target the same routed app id; the asynchronous path returns as soon as the job is
   * dispatched, without waiting for the query.
   */
  protected void query() {
    String appId = getDeploymentAppId(getItemType().getAppId());
    if (isAsynQuery()) {
      asynQuery(appId);
    } else {
      DispatchServiceHelper.invokeBOSService(appId, ReportService.class
          .getSimpleName(), "doQuery", new Object[] {
            getPageId(), getCtrlId()
          });
    }
  }

  /**
   * Returns null when no task parameters are cached for this page and control.
   */
  public List<TreeNode> queryChildren(String parentId) {
    IReportCache cache = getReportCache();
    ReportTaskParam taskParam = cache.getReportTaskParam(getPageId(), getCtrlId());

    if (taskParam == null) {
      return null;
    }
    // The parent id travels to the service only through the cached task parameters, so they are
    // written back before doQuery is invoked; without that the service would still see the
    // previous parent.
    taskParam.setOtherParam(parentId);
    cache.setReportTaskParam(getPageId(), getCtrlId(), taskParam);



    DispatchServiceHelper.invokeBOSService(getDeploymentAppId(getItemType().getAppId()),

        ReportService.class.getSimpleName(), "doQuery", new Object[] {

          getPageId(), getCtrlId()
        });

    // The nodes are read from the tree model the query left in the cache for this page.
    return cache.getReportTreeModel(getPageId()).getNodes();
  }

  /**
   * Job parameters carry pageId, ctrlId and appId, which ReportTask reads back, and the job runs
   * as the current user and organisation.
   */
  private void asynQuery(String appId) {
    JobInfo job = new JobInfo();
    job.setJobType(JobType.REALTIME);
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
    job.setParams(params);
    String taskId = JobClient.dispatch(job);
    IFormView view = getView();
    // The task id is kept in the page cache only when a view is attached; without one it is not
    // stored.
    if (view != null) {
      IPageCache pageCache = getView().getPageCache();
      pageCache.put("taskId", taskId);
    }
  }

  /**
   * A failed deployment lookup is logged and treated as not deployed, so calls fall back to the
   * report's own app.
   */
  private String getDeploymentAppId(String appId)
  {
    try {
      if (!ServiceLookup.hasDeployedAppId("report_exp"))
      {
        return appId;
      }
      return "report_exp";
    } catch (Exception e) {
      log.error("getRuntimeAppId error, appid: " + appId, e);
    }
    return appId;
  }
}
