/*
 * Pushes export progress into the scheduler's task record identified by taskId. Each call merges
 * its values into one shared custData map and resends the last percentage and description along
 * with it. As a result, the fail flag, URL, log id and file name accumulate instead of replacing
 * one another. complete writes the accumulated map once more without changing the progress.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.ExecutorService;

public class ExportProgressImpl implements ExportProgress {
    private static final Log log = LogFactory.getLog(ExportProgressImpl.class);

    private String taskId;
    private int progress;
    private String desc;
    /**
     * Shared by all calls and never cleared, so a later value replaces an earlier one only when
     * the key is the same.
     */
    private Map<String, Object> custData = new HashMap<>();

    public ExportProgressImpl(String taskId) {
        this.taskId = taskId;
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#feedbackProgress(int, int)
     */
    @Override
    public void feedbackProgress(int total, int complete) {

        progress = 0;
        if (total != 0) {
            // Integer percentage: for example, 250 of 1000 gives 25. A total of zero leaves
            // progress at 0.
            progress = complete * 100 / total;
        }
        // Capped at 99 so that even complete == total never reports 100; for example, 1000 of 1000
        // reports 99.
        if (progress >= 100)
            progress = 99;
        else if (progress < 0)
            progress = 0;

        // Both counts are stored as strings under the total and complete keys.
        custData.put(DATA_TOTAL, String.valueOf(total));
        custData.put(DATA_COMPLETE, String.valueOf(complete));
        // The description is a localized template filled with complete first, then total.
        desc = String.format(ResManager.loadKDString("\u5df2\u5904\u7406 %1$s/%2$s \u5f20\u5355\u636e", "ExportProgressImpl_0", "bos-form-mvc", new Object[0]), complete,
            total);

        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, desc, custData);
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#feedbackCustData(java.util.Map)
     */
    @Override
    public void feedbackCustData(Map<String, Object> data) {
        // Null data still triggers an update, which resends the current progress, description and
        // map.
        if (data != null)
            this.custData.putAll(data);
        // 其他属性发生了改变，需要更新任务的进度
        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, desc, custData);
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#fail(java.lang.String)
     */
    @Override
    public void fail(String failMessage) {

        // fail stops nothing; it only records the fail flag and message so they reach the task
        // record.
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_FAIL, true);
        data.put(DATA_FAILMESSAGE, failMessage);
        feedbackCustData(data);
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#feedbackFileUrl(java.lang.String)
     */
    @Override
    public void feedbackFileUrl(String url) {
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_DOWNLOADURL, url);
        feedbackCustData(data);
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#feedbackLogId(java.lang.Object)
     */
    @Override
    public void feedbackLogId(Object logId) {
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_LOGID, logId);
        feedbackCustData(data);
    }

    /*
     * (non-Javadoc)
     *
     * @see kd.bos.mvc.export.ExportProgress#complete()
     */
    @Override
    public void complete() {

        // Only the custom data is written here; progress stays at whatever feedbackProgress last
        // set.
        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateCustomData(taskId, custData);
    }

    @Override
    public void feedbackFileName(String fileName) {
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_FILENAME, fileName);
        feedbackCustData(data);
    }

}
