/*
 * Runs a report query as a scheduled task: it marks the page's report progress at 50, puts the
 * report query id and page id into the thread cache for the query service, then calls the report
 * service's doQuery on the given app. It reports the outcome through feedbackCustomdata as a map
 * with a success flag, adding the error message when anything is thrown.
 */
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ReportTask
        extends AbstractTask {
    private static final Log log = LogFactory.getLog(ReportTask.class);

    public void execute(RequestContext context, Map<String, Object> params) {

        // Read outside the try so that the progress update and the thread-cache entry use the same
        // page id.
        String pageId = (String) params.get("pageId");
        try {
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 50);
            String ctrlId = (String) params.get("ctrlId");
            String appId = (String) params.get("appId");
            String reportQueryId = (String) params.get("reportQueryId");
            if (StringUtils.isNotEmpty(reportQueryId)) {
                // Empty ids are not put into the thread cache at all rather than stored as empty
                // values.
                ThreadCache.put("reportQueryId", reportQueryId);
            }
            if (StringUtils.isNotEmpty(pageId)) {
                ThreadCache.put("bos_reportQuery_pageId", pageId);
            }
            // The parameters were placed into the thread cache before this call, so they are in
            // place while doQuery runs.
            DispatchServiceHelper.invokeBOSService(appId, ReportService.class
                    .getSimpleName(), "doQuery", new Object[]{pageId, ctrlId});


            Map<String, Object> data = new HashMap<>();
            data.put("success", Boolean.valueOf(true));
            feedbackCustomdata(data);
        } catch (Throwable e) {
            log.error("execute error", e);
            Map<String, Object> data = new HashMap<>();
            data.put("success", Boolean.valueOf(false));
            data.put("error", e.getMessage());
            feedbackCustomdata(data);
        }
    }
}
