/*
 * Pushes asynchronous list summary results to the browser over the message channel of the root
 * page. SumDataViewHelper turns the results into the argument of a setFieldSumData call on the
 * list control, and that call is wrapped as an InvokeControlMethod action. The action list is then
 * wrapped in a sendDynamicFormAction addressed to pageId, serialized to JSON and sent to
 * rootPageId. sendNormal sends both the total and the page sums. sendTimeOut sends only the totals
 * and adds a timeout popup. The fields returned by ListPermissionService.getCanNotReadFields for
 * the entity and org are passed to the assembler as well.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.MessageTypes;
import kd.bos.list.ListPermissionService;
import kd.bos.list.SumDataViewHelper;
import kd.bos.msgjet.MsgSendFactory;

import org.jetbrains.annotations.NotNull;

class BillListAsyncSumCommander {

    /**
     * This is the resource project name used to load the localized timeout texts.
     */
    public static final String BOS_FORM_MVC = "bos-form-mvc";
    private String rootPageId;
    private String pageId;
    private List<String> groupBySumFields;
    private String appId;
    private String checkRightAppId;
    private MainEntityType mainEntityType;

    BillListAsyncSumCommander(String rootPageId, String pageId, List<String> groupBySumFields, String appId, String checkRightAppId, MainEntityType mainEntityType) {
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        this.groupBySumFields = groupBySumFields;
        this.appId = appId;
        this.checkRightAppId = checkRightAppId;
        this.mainEntityType = mainEntityType;
    }

    /**
     * The output shape is [{a: sendDynamicFormAction, p: [{pageId, actions: acts}]}], so the inner
     * actions are addressed to pageId while the message itself goes to rootPageId.
     */
    private List<Map<String, Object>> wrapPageId(List<?> acts) {
        List<Map<String, Object>> dyactions = new ArrayList<>();
        Map<String, Object> dyaction = new HashMap<>();
        dyaction.put("a", "sendDynamicFormAction");
        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId", pageId);
        arg.put("actions", acts);
        List<Object> paras = new ArrayList<>();
        paras.add(arg);
        dyaction.put("p", paras);
        dyactions.add(dyaction);
        return dyactions;
    }

    /**
     * Returns a one-element list holding {a: InvokeControlMethod, p: [{key, methodname, args:
     * [params]}]}; args wraps params in one more list, so the whole list reaches the method as a
     * single argument.
     */
    private List<Map<String, Object>> invokeMethod(String key, String methodName,
                                                   List<Map<String, Object>> params) {
        List<Map<String, Object>> dyactions = new ArrayList<>();
        Map<String, Object> dyaction = new HashMap<>();
        dyaction.put("key", key);
        dyaction.put("methodname", methodName);
        List<List<Map<String, Object>>> paras = new ArrayList<>(10);
        paras.add(params);
        dyaction.put("args", paras);
        dyactions.add(createAction("InvokeControlMethod", createListParams(dyaction)));
        return dyactions;
    }

    private List<Map<String, Object>> createActionList(String actionName, Map<String, Object> param) {
        List<Map<String, Object>> dyactions = new ArrayList<>();
        dyactions.add(createAction(actionName, param));
        return dyactions;
    }

    /**
     * There are two createAction overloads: this one wraps a single parameter map in a one-element
     * p list, and the other takes the p list as it is.
     */
    @NotNull
    private static Map<String, Object> createAction(String actionName, Map<String, Object> param) {
        Map<String, Object> dyaction = new HashMap<>();
        dyaction.put("a", actionName);
        dyaction.put("p", createListParams(param));
        return dyaction;
    }

    /**
     * Used by invokeMethod through createListParams, so both overloads end up with p as a list of
     * maps.
     */
    private static Map<String, Object> createAction(String actionName, List<Map<String, Object>> param) {
        Map<String, Object> dyaction = new HashMap<>();
        dyaction.put("a", actionName);
        dyaction.put("p", param);
        return dyaction;
    }

    @NotNull
    private static List<Map<String, Object>> createListParams(Map<String, Object> param) {
        List<Map<String, Object>> actionList = new ArrayList<>();
        actionList.add(param);
        return actionList;
    }

    void sendNormal(List<SummaryResult> summaryResults, List<SummaryResult> pageSummaryResults,
                    String controlKey, Long mainOrgId) {

        // Everything is built inside out: first the assembled sum results, then setFieldSumData on
        // controlKey, then the page wrapper, then JSON, and the result is sent once to rootPageId.
        MsgSendFactory.getSender().send(
                this.rootPageId,
                SerializationUtils.toJsonString(
                        wrapPageId(
                                invokeMethod(controlKey, "setFieldSumData",
                                        SumDataViewHelper.assembleSumResults(summaryResults,
                                                pageSummaryResults,
                                                groupBySumFields,
                                                ListPermissionService.getCanNotReadFields(
                                                        checkRightAppId,this.mainEntityType.getName(),mainOrgId),
                                                this.mainEntityType)))));
    }

    /**
     * Builds, but does not send, a showMessage action of Default type carrying the title and the
     * detail text; the caller adds it to its own action list.
     */
    private Map<String, Object> createShowMessageAction(String message, String detail) {
        Map<String, Object> jo = new HashMap<>();
        jo.put("msg", message);
        jo.put("detail", detail);
        jo.put("messageType", MessageTypes.Default);

        List<Map<String, Object>> actionList = new ArrayList<>();
        actionList.add(jo);
        // 弹窗提示
        Map<String, Object> dyaction = new HashMap<>();
        dyaction.put("a", "showMessage");
        dyaction.put("p", actionList);
        return dyaction;
    }

    void sendTimeOut(List<SummaryResult> summaryResults, String controlKey, Long mainOrgId) {

        // An empty page-summary list is passed, so only the total results reach setFieldSumData.
        List<Map<String, Object>> actions = wrapPageId(
                invokeMethod(controlKey, "setFieldSumData", SumDataViewHelper.assembleSumResults(summaryResults, new ArrayList<>(0), groupBySumFields, ListPermissionService.getCanNotReadFields(checkRightAppId, this.mainEntityType.getName(),mainOrgId),this.mainEntityType)));

        // The popup action is appended after the sum update, at the top level beside the
        // sendDynamicFormAction wrapper rather than inside it.
        actions.add(createShowMessageAction(ResManager.loadKDString("合计查询超时", "SumQuery_0", BOS_FORM_MVC, new Object[0]),
                        ResManager.loadKDString("合计查询超时，请尝试缩小查询范围。", "SumQuery_1", BOS_FORM_MVC, new Object[0])));

        // Both actions go out together in one message to rootPageId.
        MsgSendFactory.getSender().send(
                this.rootPageId,
                SerializationUtils.toJsonString(
                        actions));
    }
}
