/*
 * Runs a bill form page on top of the generic form view: it loads a bill record, refreshes the
 * client page and adds bill-only behaviour. Loading and successful operations lead into updateView
 * or updateViewStatus. These lock or unlock the main organization field, hide or disable fields
 * the user may not read or write, and apply a layout scheme or a bill-type layout. Closing checks
 * for unsaved changes and asks the user first, with confirmCallBack finishing through onClose,
 * which drops temporary attachments and releases mutex and intent locks. Field permission results
 * are kept in the page cache, keyed by page id, so each refresh first undoes the previous
 * refresh's hiding and disabling.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BillLayoutScheme;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.BillTypeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormDefValueProvider;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.UpdateViewService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * Bill view.
 * <p>
 * Specially handling:<br>
 * 1. Bill number and bill status obtaining. </br>
 **/
@KSObject
@SdkPublic
public class BillView extends FormView implements IBillView, IConfirmCallBack {
    /**
     * Trace span type used for load, refresh, close and status spans.
     */
    private static final String SPAN_TYPE_NAME = "formview";
    private static final String SPAN_TYPE_BILLLAYOUT = "billlayout";
    private static final String SPAN_TYPE_OPERATE = "operate";
    private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * Page cache key prefix; the page id is appended and the value is the JSON set of fields
     * disabled by the last permission pass.
     */
    private static final String CAN_NOT_WRITE_FIELD = "canNotWriteField";
    /**
     * Policy name sent with every setVisible and setEnable client action raised by field
     * permissions, so these changes are grouped under one policy on the client.
     */
    private static final String FILED_PERMISSION = "FieldPermission";
    /**
     * Page cache key prefix, joined with the page id, for the JSON set of fields hidden by the
     * last permission pass.
     */
    private static final String CAN_NOT_READ_FIELDS = "canNotReadFields";
    /**
     * Model context flag that is present only while invokeOperation refreshes the page after a
     * delete; lockMainOrgField checks it to suppress the "enter organization" tip.
     */
    private static final String DELETE_REFRESH_FLAG = "BillView.afterDelete";
    private static final Log log = LogFactory.getLog(BillView.class);

    /**
     * 加载单据数据
     *
     * @param pkValue 主键值
     */
    @KSMethod
    public void load(Object pkValue) {
        // The record is read between beginInit and endInit, and plugins receive fireAfterLoadData
        // inside that bracket, before updateView pushes the result to the client.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.load")) {
            span.addTag("pkValue", String.valueOf(pkValue));
            IBillModel model = (IBillModel) getModel();
            model.beginInit();
            model.setPKValue(pkValue);
            model.load(pkValue);
            FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
            // createPluginProxy always builds a BillViewPluginProxy, so this branch normally runs;
            // the check only guards against a replaced service.
            if (pluginProxy instanceof BillViewPluginProxy) {
                ((BillViewPluginProxy) pluginProxy).fireAfterLoadData(new EventObject(this));
            }
            model.endInit();
            updateView();
        }
    }

    @Override
    @KSMethod
    public void updateView() {
        // Order matters: the main org lock comes first, then the base refresh, then permissions
        // and layout. Their client actions are therefore queued after those of super.updateView.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.updateView")) {

            lockMainOrgField();
            super.updateView();
            initFieldsWithPermission();
            updateBillLayout();
        }
    }

    /**
     * 主业务组织字段是否可编辑，单据且新增时主业务组织字段可编辑，但其他情况锁定不可编辑
     */
    private void lockMainOrgField() {
        // Returns with no effect when the entity declares no main org key or the model has no
        // property under that key.
        String mainOrg = getModel().getDataEntityType().getMainOrg();
        if (StringUtils.isBlank(mainOrg)) {
            return;
        }
        MainOrgProp orgProp = (MainOrgProp) getModel().getProperty(mainOrg);
        if (orgProp == null) {
            return;
        }
        // A record read from the database keeps its main organization locked. Only a new, unsaved
        // record lets the user choose it.
        if (getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
            setEnable(false, mainOrg);
        } else {
            setEnable(true, mainOrg);
            Object orgValue = getModel().getValue(mainOrg);
            boolean inDeleteRefresh = getModel().getContextVariable(DELETE_REFRESH_FLAG) instanceof Boolean;
            // The tip shows only for a new record whose organization is still empty, and not
            // during the refresh that follows a delete, which would otherwise nag on the blank
            // record.
            if (orgValue == null && !inDeleteRefresh) {
                FieldTip orgTip = new FieldTip();
                orgTip.setFieldKey(mainOrg);
                orgTip.setLevel(FieldTip.FieldTipsLevel.Info);
                orgTip.setSuccess(false);
                orgTip.setTipsType(FieldTip.FieldTipsTypes.others);
                // The resource text means "please enter %s first" and is filled with the
                // property's display name.
                orgTip.setTip(String.format(
                    ResManager.loadKDString("请先录入%s", "BillView_3", BOS_FORM_MVC, new Object[0]), orgProp.getDisplayName().toString()));
                // The delete rule with action isChange and this single field makes the client
                // remove the tip once the organization field changes.
                DeleteRule deleteRule = new DeleteRule();
                deleteRule.setAction("isChange");
                List<String> fields = new ArrayList<>(1);
                fields.add(mainOrg);
                deleteRule.setFields(fields);
                orgTip.setDeleteRule(deleteRule);
                showFieldTip(orgTip);
            }
        }
    }

    @Override
    protected FormOperate getOperation(String operationKey) {
        // When the show parameter names another permission entity, rights for every operation on
        // this page are checked against that entity instead of the form's own.
        FormOperate operate = super.getOperation(operationKey);
        BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
        if (StringUtils.isNotBlank(billShowParameter.getPermissionEntityId())) {
            operate.setPermissionEntityId(billShowParameter.getPermissionEntityId());
        }
        return operate;
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "BillView.invokeOperation",
            EntityTraceHint.getHintLinkAPM())) {
            span.addTag("operationKey", operationKey);
            // A null option is replaced so the flags below can always be written.
            if (option == null) {
                option = OperateOption.create();
            }
            // While this page holds the mutex recorded in its page cache, the operation is told
            // not to be strict about it, so the lock the page owns does not block its own
            // operation.
            if (isMutexByThisPage()) {
                option.setVariableValue("isStrict", "false");
            }

            // 校验单据版本
            if (!option.containsVariable("bos_checkFormDataVersion")) {
                option.setVariableValue("bos_checkFormDataVersion", "true");
            }
            // 标记操作由表单视图发起
            if (!option.containsVariable("bos_fromFormViewOp")) {
                option.setVariableValue("bos_fromFormViewOp", "true");
            }
            // 传递路由参数
            BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
            // Route and archive keys are forwarded only when a route key is present; the archive
            // key goes along even if it is blank.
            if (StringUtils.isNotEmpty(billShowParameter.getRouteKey())) {
                option.setVariableValue("routeKey", billShowParameter.getRouteKey());
                option.setVariableValue("ArchiveKey", billShowParameter.getArchiveKey());
            }
            span.addTag("formId", billShowParameter.getFormId());

            // The operation is looked up before running it because its type decides below whether
            // this was a delete.
            FormOperate op = getOperation(operationKey);
            OperationResult operationResult = super.invokeOperation(operationKey, option);
            // A partly successful batch also refreshes the view. For example, if 2 of 3 rows save,
            // isSuccess is false but getSuccessPkIds is not empty, so the status is refreshed.
            if (operationResult != null && (operationResult.isSuccess() || !operationResult.getSuccessPkIds().isEmpty())) {
                boolean inDeleteOp = op != null && "delete".equals(op.getType());
                // 删除单据后刷新时做标记，不提示录入主业务组织
                if (inDeleteOp) {
                    // The flag surrounds updateViewStatus only, and is removed right after, so
                    // just this refresh skips the main org tip on the emptied page.
                    getModel().putContextVariable(DELETE_REFRESH_FLAG, true);
                }
                updateViewStatus();
                // 删除单据后，变量删除
                if (inDeleteOp) {
                    getModel().removeContextVariable(DELETE_REFRESH_FLAG);
                }
            }
            return operationResult;
        }
    }

    private void updateBillLayout() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillView.updateBillLayout",
            EntityTraceHint.getHintLinkAPM())) {
            // A missing disableBillType custom parameter counts as false.
            boolean disableBillType = formShowParameter.getCustomParam("disableBillType") == null ? false : (Boolean)formShowParameter.getCustomParam("disableBillType");
            // 按照单据类型进行布局控制
            if (LayoutControlInfo.isBillTypeLayout()) {
                if (disableBillType) {
                    return;
                }
                BillTypeApHelper.updateViewByBillType(this);
                return;
            }
            // Mobile pages and pages that disable layout schemes or bill types keep their layout
            // unchanged.
            if (formShowParameter instanceof MobileBillShowParameter) {
                return;
            }
            boolean disableLayout = ((BillShowParameter) formShowParameter).isDisableLayoutScheme();
            if (disableLayout || disableBillType) {
                return;
            }
            Long originaScheme = ((BillShowParameter) formShowParameter).getLayoutSchemeId();
            BillLayoutScheme bls = getLayoutScheme();
            // Without an explicit scheme id, the scheme assigned for the show parameter's
            // organization and bill type is used. It is used only when an original form id was
            // passed too; otherwise the code may fall back to the bill-type layout and return.
            // Example: layoutSchemeId 0, an assigned scheme, and KD_LAYOUT_ORIGINALFORMID set, so
            // the assigned scheme's id is applied.
            if (originaScheme == null || originaScheme == 0) {
                BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
                if (null == blsa) {
                    // 启用组织级单据布局控制时，指定单据类型无布局方案则按单据类型进行布局控制
                    if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
                        BillTypeApHelper.updateViewByBillType(this);
                    }
                    return;
                }
                String originalFormId = (String) formShowParameter.getCustomParam("KD_LAYOUT_ORIGINALFORMID");
                if (StringUtils.isBlank(originalFormId)) {
                    // 启用组织级单据布局控制时，未指定原始表单则按单据类型进行布局控制
                    if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
                        BillTypeApHelper.updateViewByBillType(this);
                    }
                    return;
                }
                originaScheme = blsa.getId();
            }
            bls.updateBillLayout(this, originaScheme);
            // outpu log, just for record the scheme number, just for common user debug
            if (LayoutControlInfo.isOutLog()) {
                log.info(String.format(
                    "layoutlog - BillView.loadPageLayout().schemeId:%s, layoutNumber:%s, orgid:%s, billtype:%s",
                    originaScheme, bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(),
                    bls.getLayoutValue().getBillTypeId()));
            }
        }
    }

    /**
     * 检测数据是否更改
     *
     * @param e the event
     * @return true if data changed
     */
    private boolean checkDataChanged(BeforeClosedEvent e) {
        BillShowParameter showParameter = (BillShowParameter) getFormShowParameter();
        // View status never counts as changed. For submit or audit status, the form must have
        // controls enabled under the "submit" or "audit" key; otherwise nothing could have been
        // edited and the answer is false without asking the model.
        if (showParameter.getStatus() == OperationStatus.VIEW
            || showParameter.getBillStatus() == BillOperationStatus.VIEW) {
            return false;
        } else if (showParameter.getStatus() == OperationStatus.EDIT
            || showParameter.getBillStatus() == BillOperationStatus.SUBMIT
            || showParameter.getBillStatus() == BillOperationStatus.AUDIT) {
            // Single pass block; the returns inside end the check early, and falling out continues
            // to the model check.
            do {
                Map<String, List<String>> enabledControlsMap = EntityMetadataCache.getEnabledControlsMap(showParameter.getFormId());
                if (showParameter.getBillStatus() == BillOperationStatus.SUBMIT) {
                    List<String> submitEnabledFields = enabledControlsMap.get("submit");
                    if (submitEnabledFields == null || submitEnabledFields.isEmpty()) {
                        return false;
                    }
                } else if (showParameter.getBillStatus() == BillOperationStatus.AUDIT) {
                    List<String> auditEnabledFields = enabledControlsMap.get("audit");
                    if (auditEnabledFields == null || auditEnabledFields.isEmpty()) {
                        return false;
                    }
                }
            } while (false);
        }
        // The plugin's skip-no-field choice is passed to the model through a context variable. It
        // is put or removed on every call, so a value left from an earlier close cannot carry
        // over.
        if (e.isSkipNoField()) {
            getModel().putContextVariable("bos_datachanged_skipnofield", true);
        } else {
            getModel().removeContextVariable("bos_datachanged_skipnofield");
        }
        // Both conditions are needed: a data change whose change description is blank does not
        // trigger the confirmation.
        return getModel().getDataChanged() && StringUtils.isNotBlank(getModel().getChangeDesc());
    }

    @Override
    @KSMethod
    public void close() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.close")) {
            // A page closed before its model loaded, or whose runtime metadata changed, closes at
            // once, without plugin events or change checks.
            if (!getModel().isDataLoaded()) {
                onClose();
                return;
            } // 有可能在模型加载前关闭，
            if (getFormShowParameter().isRuntimeMetaChanged()) {
                // 运行态元数据已变更，直接关闭
                onClose();
                return;
            }
            BeforeClosedEvent e = new BeforeClosedEvent(this);
            // A plugin can cancel the close through the before-closed event.
            getPluginProxy().fireBeforeClosed(e);
            if (e.isCancel()) {
                return;
            }
            IDataModel model = getModel();
            try {
                // When unsaved changes are found, close only shows the confirmation and returns.
                // The actual close happens in confirmCallBack under the "continue_close" key.
                if (e.isCheckDataChange() && checkDataChanged(e)) {
                    // 注册确认回调
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    // Button captions: Cancel reads "back to edit" and Yes reads "exit without
                    // saving". The message asks whether to leave without saving and warns that the
                    // changes will be lost.
                    btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                        ResManager.loadKDString("返回编辑", "BillView_0", BOS_FORM_MVC, new Object[0]));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                        ResManager.loadKDString("直接退出", "BillView_1", BOS_FORM_MVC, new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "BillView_2", BOS_FORM_MVC, new Object[0])
                        + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。", "BillView_4", BOS_FORM_MVC, new Object[0]);
                    // Turns a literal backslash-r-backslash-n sequence, as it may appear in a
                    // loaded resource string, into a real line break.
                    msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                    showConfirm(msg, model.getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                    return;
                }
            } catch (KDException error) {
                // An invalid page cache during the change check is ignored and the page closes
                // normally; any other error propagates.
                if (!"bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
                    throw error;
                }
            }
            try {
                onClose();
                return;
            } catch (KDException error) {
                // An invalid page cache while closing ends the close quietly; other errors are
                // rethrown.
                if ("bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
                    return;
                }
                throw error;
            }
        }
    }

    /**
     * 表单含附件字段时，移除本页面的临时附件
     */
    private void removeAttachmentField(IFormView view) {
        // Temporary attachments are removed by page id, and only for entities that have attachment
        // properties.
        String formId = view.getModel().getDataEntityType().getName();
        String pageId = view.getPageId();
        IAttachmentFieldModelProxy attachmentFieldModel =
            ServiceFactory.getService(IAttachmentFieldModelProxy.class);
        if (attachmentFieldModel.checkIfHasAttProp(formId)) {
            attachmentFieldModel.removeTempAttachments(pageId);
        }
    }

    @Override
    protected void onClose() {
        // Runs the base close first, then cleans up attachments and locks. The intent lock key is
        // read from the page cache under "INTENTKEY_" plus the cached HMUTEX_OBJ_ID value.
        super.onClose();
        removeAttachmentField(this);
        // 释放本页面持有的互斥锁
        MutexHelper.release(this);
        // 是否开启了意向锁，开启则取意向锁key，然后释放意向锁
        if(MutexHelper.isOpenIntentLocks()){
            String intentKey = getPageCache().get("INTENTKEY_" + getPageCache().get("HMUTEX_OBJ_ID"));
            MutexHelper.releaseIntent(this,intentKey,null);
        }
    }

    /**
     * Receives the answer to the unsaved-changes prompt registered by close. Only Yes closes the
     * page, which is the event's source; any other answer leaves the page open for editing.
     */
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.confirmCallBack")) {
            BillView formView = (BillView) evt.getSource();
            if (evt.getResult() == MessageBoxResult.Yes) {
                formView.onClose();
            }
        }
    }

    @Override
    protected FormController createFormController() {
        return new BillController(this);
    }

    @Override
    protected FormDataModel createDataModel() {
        // Fixed permission item string passed to the bill model; it is not interpreted here.
        String permissionItem = "47150e89000000ac";
        Object mainOrgId = getFormShowParameter().getCustomParam("mainOrgId");
        BillModel model =
            new BillModel(getEntityId(), getPageId(), services, getFormShowParameter().getAppId(), permissionItem);
        // A mainOrgId custom parameter is handed to the model as a context variable under the main
        // org key, where the model can pick it up while initializing the new record.
        if (mainOrgId != null) {
            model.putContextVariable(model.getDataEntityType().getMainOrg(), mainOrgId);
        }
        return model;
    }

    @Override
    protected FormViewPluginProxy createPluginProxy() {
        return new BillViewPluginProxy();

    }

    /**
     * 设定单据状态
     *
     * @param value 参见{@link kd.bos.bill.BillOperationStatus}
     */
    @KSMethod
    public void setBillStatus(BillOperationStatus value) {
        // Removing before adding leaves a single setFormStatus action in the response, so when the
        // status is set twice in one request only the last value reaches the client.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.setBillStatus")) {
            span.addTag("value", String.valueOf(value));
            IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
            clientViewProxy.removeAction("setFormStatus");
            clientViewProxy.addAction("setFormStatus", value.getValue());
        }
    }

    /**
     * Only the first id is mapped. For base data it is mapped to the number property's current
     * model value, for a bill to the bill number field's value, and for any other entity to
     * itself. An empty list gives an empty map.
     */
    protected HashMap<Object, Object> getNumberById(List<Object> ids) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (ids.isEmpty()) {
            return map;
        }

        MainEntityType et = getModel().getDataEntityType();
        String numberPropName = "";

        if (et instanceof BasedataEntityType) {
            BasedataEntityType baseEt = (BasedataEntityType) et;
            numberPropName = baseEt.getNumberProperty();
            String number = (String) getModel().getValue(numberPropName);
            map.put(ids.get(0), number);
        } else if (et instanceof BillEntityType) {
            BillEntityType baseEt = (BillEntityType) et;
            numberPropName = baseEt.getBillNo();
            String number = (String) getModel().getValue(numberPropName);
            map.put(ids.get(0), number);
        } else {
            map.put(ids.get(0), ids.get(0));
        }

        return map;

    }

    /**
     * 初始化字段权限
     */
    private void initFieldsWithPermission() {
        // Undoes the previous pass first: fields hidden or disabled last time are shown and
        // enabled again and their cache entries are dropped. Without this, a field that is no
        // longer restricted would stay hidden.
        IPageCache cache = getService(IPageCache.class);
        String pageId = getPageId();
        if (cache.get(CAN_NOT_READ_FIELDS + pageId) != null) {
            Set<String> oldCanNotReadFields =
                SerializationUtils.fromJsonString(cache.get(CAN_NOT_READ_FIELDS + pageId), Set.class);
            for (String oldCanNotReadField : oldCanNotReadFields) {
                setVisible(FILED_PERMISSION, Boolean.TRUE, oldCanNotReadField);
            }
            cache.remove(CAN_NOT_READ_FIELDS + pageId);
        }
        if (cache.get(CAN_NOT_WRITE_FIELD + pageId) != null) {
            Set<String> oldCanNotWriteFields =
                SerializationUtils.fromJsonString(cache.get(CAN_NOT_WRITE_FIELD + pageId), Set.class);
            for (String oldCanNotWriteField : oldCanNotWriteFields) {
                setEnable(FILED_PERMISSION, Boolean.TRUE, oldCanNotWriteField);
            }
            cache.remove(CAN_NOT_WRITE_FIELD + pageId);
        }
        // The request's user id string must parse as a long.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String mainOrg = getModel().getDataEntityType().getMainOrg();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        EntityType entityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
        FieldControlRules fieldControlRules =
            permissionService.getFieldControlRules(userId, getFormShowParameter().getCheckRightAppId(), entityType.getName());
        // With no rules for this user and form, the method returns after the restore step, so the
        // page ends with no permission restrictions.
        if (fieldControlRules == null) {
            return;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
        PermissionControlType permissionControlType =
            null == dataEntityType ? null : dataEntityType.getPermissionControlType();
        String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();
        String dataDimensionField = null == permissionControlType ? "" : permissionControlType.getDataDimensionField();
        DynamicObject dyn = getModel().getDataEntity();
        // The rule conversion works on a collection of records. Here it holds only the current
        // data entity, and its result map is keyed by the record's primary key as a string.
        DynamicObjectCollection doc = new DynamicObjectCollection();
        doc.add(dyn);
        FieldControlRules2RuleReq req =
            new FieldControlRules2RuleReq(doc, fieldControlRules, mainOrg, dimension, dataDimensionField);
        PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes =
            permissionService.fieldControlRules2RuleMap(req);
        Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();
        if ((null == fieldControlRuleMap) || (fieldControlRuleMap.isEmpty())
            || (null == fieldControlRuleMap.get(String.valueOf(dyn.getPkValue())))) {
            return;
        }
        FieldControlRule frule = fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()));
        Set<String> lstCanNotReadFields = frule.getCanNotReadFields();
        Set<String> lstCanNotWriteFields = frule.getCanNotWriteFields();

        // Display-property field keys are expanded to the ids of the controls that show them, so
        // the hide and disable actions reach those controls too.
        getBasedataPropKeyByFieldKey(lstCanNotReadFields);
        getBasedataPropKeyByFieldKey(lstCanNotWriteFields);
        for (String canNotReadField : lstCanNotReadFields) {
            setVisible(FILED_PERMISSION, Boolean.FALSE, canNotReadField);
        }
        for (String canNotWriteField : lstCanNotWriteFields) {
            setEnable(FILED_PERMISSION, Boolean.FALSE, canNotWriteField);
        }

        // 缓存本次处理的字段，下次刷新时先恢复其可见和可编辑属性
        cache.put(CAN_NOT_READ_FIELDS + pageId, SerializationUtils.toJsonString(lstCanNotReadFields));
        cache.put(CAN_NOT_WRITE_FIELD + pageId, SerializationUtils.toJsonString(lstCanNotWriteFields));
        hideContainerCollapseFields(lstCanNotReadFields);
    }

    /**
     * 依据字段权限的配置，隐藏Container控件中的折叠字段
     * @param canNotReadFields 不可读字段
     */
    private void hideContainerCollapseFields(Set<String> canNotReadFields) {
        // Collapsed fields shown by containers are not reached by the field-level hide. Any
        // container whose collapse list shares at least one field with the unreadable set gets the
        // full unreadable list passed on to it.
        if (canNotReadFields == null || canNotReadFields.isEmpty()) {
            return;
        }
        List<Control> allControls = getControls();
        List<String> canNotReadFieldList = new ArrayList<>(canNotReadFields);
        for (Control ctrl : allControls) {
            if (!(ctrl instanceof Container)) {
                continue;
            }
            Container container = (Container)ctrl;
            List<String> collapseFields = container.getCollapseFields();
            if (collapseFields == null || collapseFields.isEmpty()) {
                continue;
            }
            if (Collections.disjoint(canNotReadFields, collapseFields)) {
                continue;
            }
            container.setCollapseFieldsVisible(null, canNotReadFieldList);
        }
    }

    /**
     * 将字段集合中的基础资料属性转换为界面上对应的基础资料属性控件标识：
     * 1、字段为“基础资料.显示属性”时，加入对应控件标识并移除原标识
     * 2、字段为基础资料时，一并加入引用它的基础资料属性控件标识
     */
    private void getBasedataPropKeyByFieldKey(Set<String> fields) {
        // Edits the given set in place. Example: with a control keyed "custname" that shows
        // "customer.name", an entry "customer.name" is replaced by "custname". An entry "customer"
        // keeps its place and gains "custname" as well.
        if (fields == null || fields.isEmpty()) {
            return;
        }
        List<Control> allControls = getControls();
        Set<String> basedataPropSet = new HashSet<>(16);
        for (Control ctrl : allControls) {
            if (!(ctrl instanceof BasedataPropEdit)) {
                continue;
            }
            BasedataPropEdit basedataPropEdit = (BasedataPropEdit) ctrl;
            String key = basedataPropEdit.getRefBasedataProp() + "." + basedataPropEdit.getRefDisplayProp();
            if (fields.contains(key)) {
                fields.add(basedataPropEdit.getKey());
                basedataPropSet.add(key);
            }
            if (fields.contains(basedataPropEdit.getRefBasedataProp())) {
                fields.add(basedataPropEdit.getKey());
            }
        }
        // 移除已转换为控件标识的基础资料属性
        if (!CollectionUtils.isEmpty(basedataPropSet)) {
            // Removal happens after the loop so that, while scanning controls, every control that
            // shows the same display property is matched.
            fields.removeAll(basedataPropSet);
        }

    }

    /**
     * Collects the cached controls plus the root control's direct children; nested container items
     * are reached only through their container.
     */
    private List<Control> getControls() {
        List<Control> allControls = new ArrayList<>();
        if (cacheControls != null && !cacheControls.isEmpty()) {
            allControls.addAll(cacheControls.values());
        }
        FormRoot root = this.getRootControl();
        List<Control> rootControls = root.getItems();
        if (rootControls != null) {
            allControls.addAll(rootControls);
        }
        return allControls;
    }

    /**
     * Entry fields are handled one by one through their entry control: a card entry hides the
     * child field, and other entries go through the field edit. All other keys are sent together
     * in one setVisible client action tagged with the policy.
     */
    private void setVisible(String policy, Boolean value, String... ctlKeys) {
        List<String> list = new ArrayList<>();

        for (String ctlKey : ctlKeys) {
            Control ctl = this.getControl(ctlKey);
            if (ctl instanceof FieldEdit) {
                if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
                    this.setVisible4EntryField(value, ctlKey, (FieldEdit) ctl);
                } else {
                    list.add(ctlKey);
                }

                ctl.getView().getRootControl();
            } else {
                list.add(ctlKey);
            }
        }

        Map<String, Object> visableMap = new HashMap<>();
        visableMap.put("policy", policy);
        visableMap.put("visible", value);
        visableMap.put("keys", list.toArray());
        this.getClientProxy().addAction("setVisible", visableMap);
    }

    private void setVisible4EntryField(Boolean value, String ctlKey, FieldEdit ctl) {
        EntryType entryType = (EntryType) ctl.getProperty().getParent();
        Control control = this.getControl(entryType.getName());
        if (control instanceof CardEntry) {
            ((CardEntry) control).setChildVisible(value, -1, new String[]{ctlKey});
        } else {
            ctl.setVisible("", value);
        }

    }

    /**
     * Works like setVisible. Entry fields are enabled or disabled through their own field edit,
     * and the remaining keys go out in one setEnable client action with the policy.
     */
    private void setEnable(String policy, Boolean value, String... ctlKeys) {
        List<String> list = new ArrayList<>();

        for (String ctlKey : ctlKeys) {
            Control ctl = this.getControl(ctlKey);
            if (ctl instanceof FieldEdit) {
                if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
                    ((FieldEdit) ctl).setEnable("", value, -1);
                } else {
                    list.add(ctlKey);
                }

                ctl.getView().getRootControl();
            } else {
                list.add(ctlKey);
            }
        }

        Map<String, Object> enableMap = new HashMap<>();
        enableMap.put("policy", policy);
        enableMap.put("enable", value);
        enableMap.put("keys", list.toArray());
        this.getClientProxy().addAction("setEnable", enableMap);
    }

    /**
     * Returns -1 when the organization value is empty or of another type. A base data object
     * yields its primary key parsed as a long, and a Long value is returned as is.
     */
    private long getMainOrgId(String mainOrg) {
        DynamicObject obj = getModel().getDataEntity();
        long orgId = -1;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        } else if (orgObj instanceof DynamicObject) {
            orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (Long) orgObj;
        }
        return orgId;
    }

    /**
     * 更新当前单据状态
     */
    public void updateViewStatus() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.updateViewStatus")) {
            // The bill status field's value decides the page status unless the page was opened for
            // viewing. "A" gives edit for a record read from the database and add-new otherwise,
            // "B" gives submit, "C" gives audit, and any other value leaves the status unchanged.
            String billStatus = ((BillEntityType) getModel().getDataEntityType()).getBillStatus();
            if (StringUtils.isBlank(billStatus)) {
                return;
            }
            if (getModel().getProperty(billStatus) != null) {
                BillOperationStatus curOptStatus = null;
                if (this.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
                    curOptStatus = BillOperationStatus.VIEW;
                } else {
                    String value = (String) getModel().getValue(billStatus);
                    if ("A".equals(value)) {
                        boolean bFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
                        if (bFromDb) {
                            curOptStatus = BillOperationStatus.EDIT;
                        } else {
                            curOptStatus = BillOperationStatus.ADDNEW;
                        }
                    } else if ("B".equals(value)) {
                        curOptStatus = BillOperationStatus.SUBMIT;
                    } else if ("C".equals(value)) {
                        curOptStatus = BillOperationStatus.AUDIT;
                    }
                }

                // The new status always goes to the client. The show parameter is changed and
                // re-cached only when it differs, so later requests on this page see the same
                // status that checkDataChanged reads.
                if (curOptStatus != null) {
                    this.setBillStatus(curOptStatus);
                    BillShowParameter showParameter = (BillShowParameter) this.getFormShowParameter();
                    if (showParameter.getBillStatus() != curOptStatus) {
                        showParameter.setBillStatus(curOptStatus);
                        this.cacheFormShowParameter();
                    }
                }
            }
            // Layout and main org lock run even when the model lacks the status property; they are
            // skipped only when the entity declares no bill status key.
            updateBillLayout();
            lockMainOrgField();
        }
    }

    @Override
    protected CloseCallBackWraper getCloseCallBackWraper() {
        CloseCallBackWraper closeCallBackWraper = super.getCloseCallBackWraper();
        // The primary key is added under the same conditions close uses for a full close: the
        // model is loaded and the runtime metadata is unchanged.
        if (closeCallBackWraper != null) {
            closeCallBackWraper.setBillView(true);
            if (getModel().isDataLoaded()) {// 防止在加载模型前关闭
                if (!getFormShowParameter().isRuntimeMetaChanged()) {
                    closeCallBackWraper.setPkId(((BillModel) getModel()).getPKValue());
                }
            }
        }
        return closeCallBackWraper;
    }

    @Override
    protected void initiService() {
        super.initiService();
        addService(IUpdateView.class, new UpdateViewService(this));
        // In bill-type layout mode a bill-type default value provider is registered whenever the
        // entity has a bill type field; its default id is null when the show parameter carries
        // none. In the scheme-then-bill-type mode a provider is registered only when a bill type
        // id was passed.
        if (LayoutControlInfo.isBillTypeLayout()) {
            BillEntityType dt = (BillEntityType) getModel().getDataEntityType();
            BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
            if (StringUtils.isNotBlank(dt.getBillType())) {
                Long defaultBillTypeId = null;
                if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
                    // The show parameter's bill type id must be numeric here; unlike
                    // getLayoutScheme, a bad value is not caught.
                    defaultBillTypeId = Long.parseLong(billShowParameter.getBillTypeId());
                }
                addService(IDefValueProvider.class, new BillTypeDefValueProvider(this, defaultBillTypeId));
            }
        } else if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
            BillEntityType dt = (BillEntityType) getModel().getDataEntityType();
            BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
            if (StringUtils.isNotBlank(dt.getBillType())) {
                Long defaultBillTypeId = null;
                if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
                    defaultBillTypeId = Long.parseLong(billShowParameter.getBillTypeId());
                    addService(IDefValueProvider.class,
                        new BillDefValueProvider(this, billShowParameter.getLayoutSchemeId(), defaultBillTypeId));
                }
            }
        }
    }

    /**
     * Returns true only when a different layout form was shown in place of this page, meaning the
     * caller should stop building the current one. All other paths return false.
     */
    public boolean loadPageLayout() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillView.loadPageLayout",
            EntityTraceHint.getHintLinkAPM())) {
            if (formShowParameter instanceof MobileBillShowParameter) {
                return false;
            }
            boolean disableBillType = formShowParameter.getCustomParam("disableBillType") == null ? false
                : (Boolean) formShowParameter.getCustomParam("disableBillType");
            boolean disableLayout = ((BillShowParameter) formShowParameter).isDisableLayoutScheme();
            if (disableLayout || disableBillType) {
                return false;
            }
            Long originaScheme = ((BillShowParameter) formShowParameter).getLayoutSchemeId();
            BillLayoutScheme bls = getLayoutScheme();
            // Layout switching is tried only without an explicit scheme id. The bill type counts
            // as hidden when the entity has no bill type field, the field is empty, or its id is
            // 0; that hidden flag is passed to the scheme conversion.
            if (originaScheme == null || originaScheme == 0) {
                String billTypeKey = ((BillEntityType) getModel().getDataEntityType()).getBillType();
                boolean hidden = false;
                if (StringUtils.isBlank(billTypeKey)) {
                    hidden = true;
                } else {
                    DynamicObject billTypeObj = (DynamicObject) getModel().getValue(billTypeKey);
                    if (billTypeObj == null || billTypeObj.getPkValue() == null) {
                        hidden = true;
                    } else {
                        long billTypeId = (Long) billTypeObj.getPkValue();
                        if (billTypeId == 0) {
                            hidden = true;
                        }
                    }
                }
                String formId = this.getFormId();
                BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter) formShowParameter, hidden);
                // A converted parameter pointing to another form id opens that form. The lazy
                // summary grids queued for this page are cleared so they are not sent for the
                // replaced form.
                if (billShowParameter != null && !StringUtils.equals(formId, billShowParameter.getFormId())) {
                    this.showForm(billShowParameter);
                    // 清空延迟加载的汇总表格
                    IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
                    if (!CollectionUtils.isEmpty(clientViewProxy.getLazySummaryGrid())) {
                        clientViewProxy.getLazySummaryGrid().clear();
                    }
                    return true;
                }

                // When no other form was chosen but a bill type is set, the bill type control is
                // bound again with the unmatchLayoutScheme flag in the model context, and only in
                // the scheme-then-bill-type mode.
                if (StringUtils.isNotBlank(billTypeKey) && !hidden) {
                    // 启用组织级单据布局控制时，重新绑定单据类型控件
                    if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
                        Control billType = findBillType(billTypeKey, this.getControls());
                        if (billType instanceof BillTypeEdit) {
                            getModel().putContextVariable("unmatchLayoutScheme", true);//标记未匹配布局方案
                            BillTypeEdit billTypeEdit = (BillTypeEdit) billType;
                            BindingContext bindingContext = new BindingContext(getModel().getDataEntity(), 0, -1);// 只执行绑定
                            billTypeEdit.bindData(bindingContext);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search through nested containers, returning the first bill type edit bound to
     * the given field key, or null.
     */
    private Control findBillType(String billTypeKey, List<Control> items) {
        for (Control ctl : items) {
            if (ctl instanceof BillTypeEdit
                && StringUtils.equals(billTypeKey, ((BillTypeEdit) ctl).getFieldKey())) {
                return ctl;
            }
            if (ctl instanceof Container) {
                Control subCtl = findBillType(billTypeKey, ((Container) ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }
        return null;
    }

    private BillLayoutScheme getLayoutScheme() {
        BillLayoutParameter blp = new BillLayoutParameter();
        BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
        // Organization and bill type default to 0 when absent. A bill type id that is blank or not
        // numeric also becomes 0; for example "abc" gives 0 instead of an exception.
        Long newOrgValue = billShowParameter.getLayoutMainOrgId();
        long orgId = 0L;
        if (newOrgValue != null) {
            orgId = (long) newOrgValue;
        }
        blp.setOrgId(orgId);
        long billTypeId = 0L;
        String billType = billShowParameter.getBillTypeId();
        if (StringUtils.isNotBlank(billType)) {
            try {
                billTypeId = Long.parseLong(billType);
            } catch (Exception e) {
                billTypeId = 0L;
            }
        }
        blp.setBillTypeId(billTypeId);
        return new BillLayoutScheme(((IBillModel) getModel()), billShowParameter, blp);
    }

    @Override
    protected FormDefValueProvider createFormDefValueProvider() {
        // Bill-type layout mode keeps the base provider, since bill-type defaults are then
        // supplied by the service registered in initiService. Otherwise defaults follow the show
        // parameter's layout scheme id, which may be null.
        if (LayoutControlInfo.isBillTypeLayout()) {
            return super.createFormDefValueProvider();
        }
        BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
        Long layoutSchemeId = billShowParameter.getLayoutSchemeId();
        return new BillDefValueProvider(this, layoutSchemeId);
    }


    /**
     * 判断该动作是否是本界面内互斥行锁、互斥区域锁定、意向锁发起的。
     *
     * @return 页面缓存中有互斥操作和互斥对象时为true
     */
    private boolean isMutexByThisPage() {
            // True only when the page cache holds both a mutex operation key and a mutex object
            // id, as left by a lock this page acquired.
            IPageCache pageCache = getService(IPageCache.class);
            String operKey = pageCache.get("MUTEX_OPER_KEY");
            String objId = pageCache.get("MUTEX_OBJ_ID");
            if (operKey != null && objId != null) {
                return true;
            }
            return false;
    }

    /**
     * Hook that makes operation results on bills point to the fields involved; returns true here.
     */
    protected boolean needShowOpResultFieldLoc() {
        return true;
    }

    @Override
    public List<Object> getActionResult() {
        // After each action, a mutex recorded in the page cache is requested again for this
        // entity. All three cache values must be non-blank. A refused lock is only logged, and any
        // error is logged as a warning, so the action result is always returned.
        List<Object> actionResult = super.getActionResult();
        try {
            IPageCache pageCache = getPageCache();
            if (null == pageCache) {
                return actionResult;
            }
            String mutexEntityKey = pageCache.get("MUTEX_ENTITY_KEY");
            String mutexOperationKey = pageCache.get("MUTEX_OPER_KEY");
            String mutexObjId = pageCache.get("MUTEX_OBJ_ID");
            if (StringUtils.isNotBlank(mutexEntityKey) && StringUtils.isNotBlank(mutexOperationKey) && StringUtils
                .isNotBlank(mutexObjId)) {
                MutexLockInfo lockInfo =
                    new MutexLockInfo(mutexObjId, null, null, this.getEntityId(), mutexOperationKey, false,
                        "default");
                StringBuilder errMsg = new StringBuilder();
                boolean isSuccess = MutexHelper.require(lockInfo, errMsg);
                if (!isSuccess) {
                    log.info(errMsg.toString());
                }
            }
        } catch (Exception e) {
            log.warn("require mutex error", e);
        }
        return actionResult;
    }


}
