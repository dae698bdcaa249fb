/*
 * Callback contract an export job uses to report row progress, failure, the download URL, a log id
 * and a file name, and which must end with complete() whether the export succeeds or fails. The
 * DATA_ constants are the keys under which these values travel in the custom data map.
 */
package kd.bos.mvc.export;

import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 导出进度显示接口。
 */
@ScriptDeprecated
@SdkPublic
public interface ExportProgress {

    public static String DATA_TOTAL = "total";
    public static String DATA_COMPLETE = "complete";
    public static String DATA_FAIL = "fail";
    public static String DATA_FAILMESSAGE = "failmessage";
    public static String DATA_DOWNLOADURL = "downloadurl";

    /**
     * These two keys carry the values passed to feedbackLogId and feedbackFileName.
     */
    public static String DATA_LOGID = "logid";
    public static String DATA_FILENAME = "filename";

    /**
     * 反馈整体进度
     * 
     * @param total
     *            总行数
     * @param complete
     *            当前处理完成行数
     */
    void feedbackProgress(int total, int complete);

    /**
     * 给前端传递额外自定参数\数据
     * 
     * @param data
     */
    void feedbackCustData(Map<String, Object> data);

    /**
     * 导出失败
     * 
     * @param failMessage
     */
    void fail(String failMessage);

    /**
     * 导出完成的文件路径
     * 
     * @param url
     */
    void feedbackFileUrl(String url);

    /**
     * 反馈日志id
     *
     * @param logId
     */
    void feedbackLogId(Object logId);

    /**
     * 在正常结束或者异常情况都必须调用
     */
    void complete();

    /**
     * 反馈文件名称
     * @param fileName
     */
    default void feedbackFileName(String fileName) {

    }

}
