/*
 * Handles a web API request that opens a form and returns the client actions that display it.
 * execute first checks that the form's entity allows front-end access. It then merges the JSON
 * "params" request value with formId and checkRightAppId and passes them to a ShowParamsProvider,
 * chosen by the "type" parameter or the form's model type, which returns an adjusted copy.
 * showForm turns that copy into a FormShowParameter with an optional open style and close
 * callback. If the parent page's view is still in the session, that view shows the form and its
 * action results are returned; otherwise a client config is built and converted into one showForm,
 * openWindow, openUrl or InvokeControlMethod action.
 */
package kd.bos.mvc.kwc.v1.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.portal.PortalMainFormServiceHelper;

/**
 * Show表单
 */
class ShowForm extends AbstractKWCOperateWebApi {
    private static final Log log = LogFactory.getLog(ShowForm.class);
    /**
     * Span type used for the tracer spans opened in execute and getOpenStyle.
     */
    private static final String SPEN_TYPE_KWC = "kwc";
    private static final String PARAMS = "params";
    private static final String PARAM_KEY_FORMID = "formId";
    private static final String PARAM_KEY_TYPE = "type";
    private static final String PARAM_KEY_PARENT_PAGEID = "parentPageId";
    private static final String PARAM_KEY_CHECK_RIGHT_APPID = "checkRightAppId";
    private static final String PARAM_KEY_PKID = "pkId";//主键id
    private static final String PARAM_KEY_BillSTATUS = "billStatus";
    private static final String PARAM_KEY_OPENSTYLE = "openStyle";
    private static final String PARAM_KEY_SHOWTYPE = "showType";
    private static final String REQUEST_PARAM_CALLBACK_ACTIONID = "callBackId";
    /**
     * Parsed "params" JSON, filled lazily by getShowParams and then reused, so preShowParams
     * writes into the same map that getCheckRightAppId reads from.
     */
    private Map<String, Object> showParams;
    /**
     * Cancellation message set by isCancelShow and sent as the BAD_REQUEST body; showForm resets
     * it at the start of each call.
     */
    private String errMessage;

    @Override
    protected IFormView getView() {
        // The parent page id picks the view that shows the form; a blank id, or one the session no
        // longer holds, yields null and sends showForm down the client-config path.
        String pageId = (String) requestData.get(PARAM_KEY_PARENT_PAGEID);
        if (StringUtils.isBlank(pageId)) {
            return null;
        }
        if (SessionManager.getCurrent().existView(pageId)) {
            return SessionManager.getCurrent().getView(pageId);
        }
        return null;
    }

    @Override
    protected String getOpPermItemId() {
        // No operation permission item is returned here; permission checks for the opened form
        // rely on the flags set in DefaultShowParamsProvider.
        return null;
    }

    private String getFormId() {
        // formId is a field of the base class, not set in this class.
        return formId;
    }

    private String getCheckRightAppId() {
        // An explicit checkRightAppId request value wins; otherwise "appNumber" from the parsed
        // params is used, so a request without it and params {"appNumber":"x"} yields "x". The
        // result is null when both are absent.
        String appNumber = (String) requestData.get(PARAM_KEY_CHECK_RIGHT_APPID);
        if (StringUtils.isBlank(appNumber)) {
            appNumber = (String) getShowParams().get("appNumber");
        }
        return appNumber;
    }

    private Map<String, Object> getShowParams() {
        // Repeated calls return the same map, so JSON parsing happens once per instance.
        if (showParams != null) {
            return showParams;
        }
        String params = (String) requestData.get(PARAMS);
        if (StringUtils.isNotBlank(params)) {
            showParams = SerializationUtils.fromJsonString(params, Map.class);//通过json串传入的打开表单的参数
        } else {
            // A mutable empty map, so preShowParams can still put formId and checkRightAppId into
            // it.
            showParams = new HashMap<>(2);
        }
        return showParams;
    }

    private String getCallBackActionId() {
        return (String) requestData.get(REQUEST_PARAM_CALLBACK_ACTIONID);
    }

    @Override
    public RestApiResponse execute() {
        // The span closes through try-with-resources; the front-access check runs before any
        // parameters are parsed.
        try (EntityTraceSpan span = EntityTracer.create(SPEN_TYPE_KWC, "ShowForm.execute")) {
            if (!checkAllowFrontAccess()) {
                return new RestApiResponse(HttpStatusCode.BAD_REQUEST,
                        ResManager.loadKDString("选择页面已关闭前端访问，请前往设计器确认业务控制配置。",
                                "FormAction_18", "bos-webactions"));
            }
            Map<String, Object> params = preShowParams();
            return showForm(params);
        } catch (KDBizException ex) {
            // Business exceptions become a 400 response with their message; any other exception is
            // rethrown as a 500 RestApiException with the system error code. The finally block
            // runs clear() on every path, including the early 400 return.
            log.warn(ex);
            return new RestApiResponse(HttpStatusCode.BAD_REQUEST, ex.getMessage());
        } catch (Exception ex) {
            log.warn(ex);
            throw new RestApiException(ex, HttpStatusCode.INTERNAL_SERVER_ERROR, BosErrorCode.systemError.getCode());
        } finally {
            clear();
        }
    }

    /**
     * @return java.lang.boolean
     * @description 判断页面是否允许前端访问
     **/
    public boolean checkAllowFrontAccess() {
        String formId = getFormId();
        // Resolves the entity number from the form config; a missing permission control type
        // counts as allowed.
        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        String entityNumber = formConfig.getEntityTypeId();
        PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNumber);
        return permissionControlType == null || permissionControlType.isAllowFrontAccess();
    }

    protected Map<String, Object> preShowParams() {
        // Writes into the cached showParams map; the provider then returns a new map built from
        // it.
        Map<String, Object> params = getShowParams();
        String formId = getFormId();
        params.put(PARAM_KEY_FORMID, formId);
        params.put(PARAM_KEY_CHECK_RIGHT_APPID, getCheckRightAppId());
        String type = (String) params.get(PARAM_KEY_TYPE);
        // The "type" value from the JSON params, such as "list", overrides the form's model type
        // when picking the provider.
        ShowParamsProvider provider = ShowParamsProvider.create(formId, type);
        return provider.buildShowParams(params);
    }

    protected RestApiResponse showForm(Map<String, Object> params) {
        // Cleared so a message from an earlier cancelled call is not returned again.
        errMessage = null;
        // getOpenStyle removes openStyle and showType from params before createFormShowParameter
        // reads them, so they take effect only through setOpenStyle; null keeps the parameter's
        // default open style.
        OpenStyle openStyle = getOpenStyle(params);
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(params);
        if (openStyle != null) {
            showParameter.setOpenStyle(openStyle);
        }
        String actionId = getCallBackActionId();
        // With a callBackId, the form gets a close callback naming the CallBackHandler class and
        // that id.
        if (StringUtils.isNotBlank(actionId)) {
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.mvc.kwc.v1.view.CallBackHandler", actionId);
            showParameter.setCloseCallBack(closeCallBack);
        }

        IFormView view = getView();
        // The existing view shows the form itself, and whatever actions it queued are returned as
        // they are.
        if (view != null) {
            view.showForm(showParameter);
            List<Object> actions = view.getActionResult();
            return RestApiResponse.ok(actions);
        }

        // Without a parent view, the client config is built directly from the show parameter.
        Map<String, Object> clientConfig = FormConfigFactory.createConfig(showParameter);

        if (isCancelShow(clientConfig)) {
            return new RestApiResponse(HttpStatusCode.BAD_REQUEST, errMessage);
        }

        Map<String, Object> action = buildShowActions(showParameter, clientConfig);
        List<Object> actions = new ArrayList<>(1);
        actions.add(action);
        return RestApiResponse.ok(actions);
    }

    /**
     * 从参数中取出打开方式（openStyle 或 showType），解析失败时返回 null
     *
     * @param params
     */
    protected OpenStyle getOpenStyle(Map<String, Object> params) {
        EntityTraceSpan span = null;
        try {
            span = EntityTracer.create(SPEN_TYPE_KWC, "ShowForm.getOpenStyle");
            OpenStyle openStyle = null;
            // openStyle is taken out of params so it is not passed on; when it exists, a top-level
            // showType is never consulted.
            Map<String, Object> openStyleMap = (Map<String, Object>) params.remove(PARAM_KEY_OPENSTYLE);
            if (openStyleMap != null) {
                span.addLocaleTag(PARAM_KEY_OPENSTYLE, openStyleMap);
                // The map is round-tripped through JSON to build an OpenStyle. Its integer
                // showType is then applied separately through ShowType.forValue, so {"showType":n}
                // sets ShowType.forValue(n).
                openStyle = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openStyleMap),
                        OpenStyle.class);
                Integer showType = (Integer) openStyleMap.get(PARAM_KEY_SHOWTYPE);
                if (showType != null) {
                    openStyle.setShowType(ShowType.forValue(showType));
                }
            } else {
                // Only reached when no openStyle map was given; the top-level showType is removed
                // and wrapped in a new OpenStyle.
                Integer showType = (Integer) params.remove(PARAM_KEY_SHOWTYPE);
                if (showType == null) {
                    return null;
                }
                span.addLocaleTag(PARAM_KEY_SHOWTYPE, showType);
                openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.forValue(showType));
            }
            return openStyle;
        } catch (Throwable ex) {
            if (span != null) {
                span.error(ex);
            }
            return null;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 构建前端显示表单的指令
     *
     * @param showParameter
     * @param clientConfig
     */
    protected Map<String, Object> buildShowActions(FormShowParameter showParameter, Map<String, Object> clientConfig) {
        // Each action map has "a" for the action name and "p" for its argument list.
        Map<String, Object> action = new HashMap<>(2);
        List<Object> actionParams = new ArrayList<>(1);
        if (showParameter.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)
                || showParameter.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
        }
        IFormView mainView = null;
        // The root page's main view shows whether the form opens inside the new portal form: its
        // formId must equal PortalMainFormServiceHelper.getNewPortalForm().
        if (StringUtils.isNotBlank(showParameter.getRootPageId())) {
            mainView = SessionManager.getCurrent().getMainView(showParameter.getRootPageId());
        }
        boolean isHomepageForm = false;
        if (mainView != null && mainView.getFormShowParameter() != null) {
            isHomepageForm = (PortalMainFormServiceHelper.getNewPortalForm()).equals(mainView.getFormShowParameter().getFormId());
        }

        // In the portal, a NewTabPage aimed at "_submaintab_" becomes an InvokeControlMethod call
        // to addVirtualTab on control "homepagetabap". It carries pageId, appId and an empty
        // tabName, and no client config is sent.
        if (isHomepageForm &&
                StringUtils.equals("_submaintab_", showParameter.getOpenStyle().getTargetKey()) &&
                ShowType.NewTabPage == showParameter.getOpenStyle().getShowType()) {
            String pageId = showParameter.getPageId();
            String appId = showParameter.getAppId();
            String method = "addVirtualTab";
            // 门户新增导航栏调用方式
            Map<String, Object> parentMap = new HashMap<>();
            parentMap.put("methodname", method);
            parentMap.put("key", "homepagetabap");
            Map<String, String> params = new HashMap<>();
            params.put("pageId", pageId);
            params.put("appId", appId);
            params.put("tabName", "");
            List argList = new ArrayList<>();
            argList.add(params);
            parentMap.put("args", argList);
            action.put("a", "InvokeControlMethod");
            action.put("p", actionParams);
            actionParams.clear();
            actionParams.add(parentMap);
            return action;
        }

        action.put("a", "showForm");
        action.put("p", actionParams);
        // removeParams returns a copy for non-empty configs, so the edits below change the map
        // sent to the client and not the original config.
        clientConfig = removeParams(clientConfig);

        actionParams.add(clientConfig);

        // An "originShowType" custom parameter is forwarded to the client config as it is.
        if (showParameter != null && showParameter.getCustomParam("originShowType") != null) {
            clientConfig.put("originShowType", showParameter.getCustomParam("originShowType"));
        }
        // For NewWindow and IFrame, the full config is also stored in the page cache under
        // "formconfig", keyed by the new page id. Only NewWindow renames the action to openWindow;
        // IFrame stays showForm.
        if (showParameter.getOpenStyle().getClientShowType().equals(ShowType.NewWindow) ||
                showParameter.getOpenStyle().getClientShowType().equals(ShowType.IFrame)) {
            IPageCache pageCache = new PageCache(showParameter.getPageId());
            pageCache.put("formconfig", SerializationUtils.toJsonString(clientConfig));
            if (showParameter.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)) {
                action.put("a", "openWindow");
            }
        } else {
            // NewBrowserPage replaces the config with a URL query string. For example, a bill on
            // form f with pkId 100 gives "?formId=f&pkId=100", and a list gives "?formId=<list
            // form>&type=list&billFormId=<bill form>".
            if (showParameter.getOpenStyle().getClientShowType().equals(ShowType.NewBrowserPage)) {
                StringBuilder sb = new StringBuilder();
                sb.append("?formId=").append(showParameter.getFormId());
                if (showParameter instanceof BillShowParameter) {
                    BillShowParameter billParam = (BillShowParameter) showParameter;
                    if (!ObjectUtils.isEmpty(billParam.getPkId())) {
                        sb.append("&pkId=").append(billParam.getPkId());
                    }
                } else if (showParameter instanceof ListShowParameter) {
                    ListShowParameter listShowParameter = (ListShowParameter) showParameter;
                    sb.append("&type=list").append("&billFormId=").append(listShowParameter.getBillFormId());
                }
                action.put("a", "openUrl");
                actionParams.clear();
                actionParams.add(sb.toString());
            } else if (showParameter.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
                // ReplaceHomePage adds the root page config into the map already placed in the
                // action list.
                clientConfig.putAll(FormConfigFactory.createRootPageConfigInfo());
            }
        }
        return action;
    }

    /**
     * 复制配置并去掉显示表单指令中不需要的项
     *
     * @param config
     * @return
     */
    protected Map<String, Object> removeParams(Map<String, Object> config) {
        // A null or empty config is returned as the same reference. Otherwise a shallow copy drops
        // every key in FormView.REDUCTION_SHOWFORMACTION_KEYS, and drops appImageUrl when its
        // value is null.
        Map<String, Object> reductionConfig = new HashMap<>(32);
        if (config == null || config.isEmpty()) {
            reductionConfig = config;
        } else {
            reductionConfig.putAll(config);
            for (String key : FormView.REDUCTION_SHOWFORMACTION_KEYS) {
                reductionConfig.remove(key);
            }
            if (reductionConfig.get("appImageUrl") == null) {
                reductionConfig.remove("appImageUrl");
            }
        }
        return reductionConfig;
    }

    /**
     * 判断表单显示是否被取消，取消时记录提示信息
     *
     * @param config
     */
    private boolean isCancelShow(Map<String, Object> config) {
        // Any non-null "cancel" value counts as cancelled; the message falls back to an empty
        // string when cancelMessage is absent.
        if (config.get("cancel") != null) {
            if (config.get("cancelFormShowParameter") instanceof String) {
                if (StringUtils.isNotEmpty((String) config.get("cancelFormShowParameter"))) {
                    String s = (String) config.get("cancelFormShowParameter");
                }
            }
            errMessage = config.get("cancelMessage") == null ? "" : (String) config.get("cancelMessage");
            return true;
        }
        return false;
    }


    public static interface ShowParamsProvider {

        public Map<String, Object> buildShowParams(Map<String, Object> params);

        /**
         * Explicit "list" or "mobilelist" types are resolved before form metadata is read.
         * Otherwise the model type decides: bill, mobilebill, base and mobilebase all use
         * BillFormParamsProvider, and unlisted types use the default provider.
         */
        public static ShowParamsProvider create(String formId, String type) {
            if ("list".equals(type)) {
                return new BillListParamsProvider(formId);
            } else if ("mobilelist".equals(type)) {
                return new MobListParamsProvider(formId);
            }
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            String modelType = formConfig.getModelType();
            switch (modelType) {
                case "form":
                    return new DynamicFormParamsProvider(formId);
                case "bill":
                case "mobilebill":
                    return new BillFormParamsProvider(formId);
                case "base":
                case "mobilebase":
                    return new BillFormParamsProvider(formId);
                default:
                    return new DefaultShowParamsProvider(formId);
            }
        }
    }

    public static class DefaultShowParamsProvider implements ShowParamsProvider {
        private String formId;

        public DefaultShowParamsProvider(String formId) {
            this.formId = formId;
        }

        public String getFormId() {
            return formId;
        }

        @Override
        public Map<String, Object> buildShowParams(Map<String, Object> params) {
            // Copies the input, forces isNeedCheckPermAppIdsByFormNum and isFromUrl to true, and
            // removes hasRight and permissionItemId, so request values for those keys never reach
            // the show parameter.
            Map<String, Object> result = new HashMap<>(params);
            result.put("isNeedCheckPermAppIdsByFormNum", true);
            result.put("isFromUrl", true);
            result.remove("hasRight");
            result.remove("permissionItemId");
            return result;
        }
    }

    public static class DynamicFormParamsProvider extends DefaultShowParamsProvider {

        public DynamicFormParamsProvider(String formId) {
            super(formId);
        }

        @Override
        public Map<String, Object> buildShowParams(Map<String, Object> params) {
            // Adds nothing to the default result; it is the base for bill forms.
            return super.buildShowParams(params);
        }
    }

    public static class BillFormParamsProvider extends DynamicFormParamsProvider {

        public BillFormParamsProvider(String formId) {
            super(formId);
        }

        @Override
        public Map<String, Object> buildShowParams(Map<String, Object> params) {
            // Bill status is derived after the default adjustments, using the copied map.
            Map<String, Object> result = super.buildShowParams(params);
            setBillStatus(result);
            return result;
        }

        private void setBillStatus(Map<String, Object> params) {
            String pkId = (String) params.get(PARAM_KEY_PKID);
            // With a blank pkId, or an entity that is not a BillEntityType, any billStatus sent in
            // the request is removed.
            if (StringUtils.isBlank(pkId)) {
                params.remove(PARAM_KEY_BillSTATUS);
                return;
            }
            FormConfig formConfig = FormMetadataCache.getFormConfig(getFormId());
            String entityTypeId = formConfig.getEntityTypeId();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
            if (!(dataEntityType instanceof BillEntityType)) {
                params.remove(PARAM_KEY_BillSTATUS);
                return;
            }
            BillOperationStatus billOperationStatus = null;
            String statusField = ((BillEntityType) dataEntityType).getBillStatus();
            // Loads only the entity's bill status field for the given pkId.
            DynamicObject data = BusinessDataServiceHelper.loadSingle(pkId, entityTypeId, statusField);
            if (data != null && data.getString(statusField) != null) {
                String billStatus = data.getString(statusField);
                // "A" maps to EDIT, "B" to SUBMIT and "C" to AUDIT. Any other value, or a missing
                // record or field, leaves params unchanged.
                switch (billStatus) {
                    case "A":
                        billOperationStatus = BillOperationStatus.EDIT;
                        break;
                    case "B":
                        billOperationStatus = BillOperationStatus.SUBMIT;
                        break;
                    case "C":
                        billOperationStatus = BillOperationStatus.AUDIT;
                        break;
                    default:
                        break;
                }
            }
            if (billOperationStatus != null) {
                params.put(PARAM_KEY_BillSTATUS, billOperationStatus);
            }
        }
    }

    public static class BillListParamsProvider extends DefaultShowParamsProvider {
        public BillListParamsProvider(String formId) {
            super(formId);
        }

        @Override
        public Map<String, Object> buildShowParams(Map<String, Object> params) {
            // The requested formId moves to billFormId and formId is removed. With lookUp true,
            // formId becomes the F7 list form id, the top-level showType is dropped, and the
            // openStyle map gets the Modal value. For example, no openStyle gives {"showType":
            // Modal's value}.
            Map<String, Object> result = super.buildShowParams(params);
            result.put("billFormId", getFormId());
            result.remove(PARAM_KEY_FORMID);
            // lookUp is read from the input map and must be a Boolean; null or false leaves formId
            // unset.
            Boolean isLookUP = (Boolean) params.get("lookUp");
            if (isLookUP != null && isLookUP) {
                result.put(PARAM_KEY_FORMID, getF7ListFormId());
                // The openStyle map is shared with the input because the copy is shallow, so
                // setting showType also changes the caller's nested map.
                Map<String, Object> openStyle = (Map<String, Object>) result.get(PARAM_KEY_OPENSTYLE);
                if (openStyle == null) {
                    openStyle = new HashMap<>(1);
                    result.put(PARAM_KEY_OPENSTYLE, openStyle);
                }
                result.remove(PARAM_KEY_SHOWTYPE);
                openStyle.put(PARAM_KEY_SHOWTYPE, ShowType.Modal.getValue());
            }
            return result;
        }

        protected String getF7ListFormId() {
            // Reads the F7 form id from the list form config of the bill form; the mobile subclass
            // reads it from the mobile list config.
            FormConfig formConfig = FormMetadataCache.getListFormConfig(getFormId());
            return formConfig.getF7ListFormId();
        }
    }

    public static class MobListParamsProvider extends BillListParamsProvider {
        public MobListParamsProvider(String formId) {
            super(formId);
        }

        @Override
        public Map<String, Object> buildShowParams(Map<String, Object> params) {
            // Adds nothing to the list result; only the F7 form lookup differs.
            return super.buildShowParams(params);
        }

        @Override
        protected String getF7ListFormId() {
            FormConfig formConfig = FormMetadataCache.getMobListFormConfig(getFormId());
            return formConfig.getF7ListFormId();
        }
    }

}
