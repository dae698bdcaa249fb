/*
 * Looks up bill types and applies each type's per-field differential controls to a form view.
 * getDefaultBillTypeId and getBillTypeDefValue read bos_billtype records from the cache, and the
 * second one supplies the default-value map that BillTypeDefValueProvider uses.
 * updateViewByBillType stores the id of the last applied type in the page cache under
 * BILLTYPE:CURID. When the type changes or is cleared, it first undoes the previous type's
 * must-input, visibility and lock settings, then applies the new ones and caches a JSON visibility
 * map under "fieldViByBillType". reloadDataModelByBillType installs a default-value provider and
 * rebuilds the model data between beginInit and endInit.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据类型Helper类
 *
 */
@SdkPublic
public class BillTypeApHelper {

    /**
     * Trace span type used by the lookup and reload methods; the layout update method uses the
     * type declared below.
     */
    private static final String SPAN_TYPE_BILLTYPE = "billtype";

    private static final String SPAN_TYPE_BILLLAYOUT = "billlayout";

    /**
     * 单据类型记录缓存key
     */
    private static final String BILLTYPE_CURID = "BILLTYPE:CURID";

    /**
     * 单据类型form id
     */
    private static final String FORMID_BILLTYPE = "bos_billtype";

    /**
     * 所选组织id的key
     */
    private static final String SELECT_ORG_ID = "SELECT_ORG_ID";

    private static Log log = LogFactory.getLog(BillTypeApHelper.class);

    /**
     * Created eagerly; it holds no state, because every method here is static.
     */
    private static BillTypeApHelper instance = new BillTypeApHelper();

    private BillTypeApHelper() {
        // ignore
    }

    public static BillTypeApHelper getInstance() {
        return instance;
    }

    /**
     * getDefaultBillTypeId:获取默认单据类型
     *
     * @param formId
     * @return Long
     */
    public static Long getDefaultBillTypeId(String formId) {
        // try-with-resources closes the trace span on every exit, including the early null return.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLTYPE, "BillTypeApHelper.getDefaultBillTypeId")) {
            span.addTag("formId", formId);
            // All four conditions must hold: the type belongs to this form, is enabled, has status
            // "C" and is marked as the default.
            QFilter[] filters = new QFilter[]{
                    new QFilter("billformid", "=", formId),
                    new QFilter("enable", "=", true),
                    new QFilter("status", "=", "C"),
                    new QFilter("isdefault", "=", true)};
            // Only the "id" field is loaded, because the caller needs only the primary key.
            Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(FORMID_BILLTYPE, "id", filters);
            if (objs == null || objs.isEmpty()) {
                return null;
            }
            // If several records match, the one returned depends on the map's iteration order; the
            // cast assumes the primary key is a Long.
            return (Long) objs.values().iterator().next().getPkValue();
        }
    }

    /**
     * getBillTypeDefValue:获取单据类型分录默认值 默认为PC端
     *
     * @param billTypeId
     * @return Map
     */
    public static Map<String, Object> getBillTypeDefValue(Long billTypeId) {
        // Always reads the PC control entries, because isMob is passed as false.
        return getBillTypeDefValue(billTypeId, false);
    }

    /**
     * getBillTypeDefValue:获取单据类型分录默认值
     *
     * @param billTypeId
     * @return Map
     */
    public static Map<String, Object> getBillTypeDefValue(Long billTypeId, boolean isMob) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLTYPE, "BillTypeApHelper.getBillTypeDefValue")) {
            span.addTag("billTypeId", String.valueOf(billTypeId));
            Map<String, Object> defValueMap = new HashMap<>();
            Long[] pkIds = new Long[]{billTypeId};
            MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BILLTYPE);
            // Loads by primary key through the metadata cache; an id with no record is simply
            // absent from the returned map.
            Map<Object, DynamicObject> dataFromCache = BusinessDataReader.loadFromCache(pkIds, dt);
            DynamicObject billTypeObj = dataFromCache.get(billTypeId);
            // A missing bill type is an error here rather than an empty map, so callers must pass
            // an existing id.
            if (billTypeObj == null) {
                String errMsg = String.format(ResManager.loadKDString("单据类型无法查出数据 id:%s",
                    "BillTypeApHelper_0", "bos-form-mvc"), billTypeId.toString());
                throw new KDException(new ErrorCode("BillTypeApHelper_01", errMsg));
            }
            DynamicObjectCollection fldctlentry = billTypeObj.getDynamicObjectCollection("fieldcontrolentry");
            String prefixStr = "";
            // On mobile, the mob_ entries are used only when that collection has rows; otherwise
            // the PC entries are used and the prefix stays empty. The prefix keeps the column
            // names aligned, for example mob_fieldkey instead of fieldkey.
            if (isMob) {
                // 移动端用移动端单独的控制集合
                DynamicObjectCollection mobFldctlentry = billTypeObj.getDynamicObjectCollection("mob_fieldcontrolentry");
                if (!CollectionUtils.isEmpty(mobFldctlentry)) {
                    fldctlentry = mobFldctlentry;
                    prefixStr = "mob_";
                }
            }
            for (DynamicObject fldctlRow : fldctlentry) {
                // The key prefers entityfieldkey and falls back to fieldkey. For example, a blank
                // entityfieldkey with fieldkey "amount" gives the key "amount".
                String key = !StringUtils.isBlank(fldctlRow.getString(prefixStr + "entityfieldkey")) ? fldctlRow.getString(prefixStr
                        + "entityfieldkey") : fldctlRow.getString(prefixStr + "fieldkey");
                // Rows with a blank default are skipped, so the map holds only configured
                // defaults, always as strings; a later row with the same key overwrites an earlier
                // one.
                if (StringUtils.isNotBlank(fldctlRow.getString(prefixStr + "defaultvalue"))) {
                    defValueMap.put(key, fldctlRow.getString(prefixStr + "defaultvalue"));
                }
            }
            return defValueMap;
        }
    }

    /**
     * updateViewByBillType:根据单据类型修改视图(比如布局、控制属性,默认值放到BillTypeDefValueProvider里)
     *
     * @param view
     */
    public static void updateViewByBillType(IFormView view) {
        IDataModel model = view.getModel();
        BillEntityType dt = (BillEntityType) model.getDataEntityType();
        // An entity with no bill type field declared leaves the view unchanged.
        String billTypeKey = dt.getBillType();
        if (StringUtils.isNotBlank(billTypeKey)) {
            DynamicObject billTypeObj = (DynamicObject) model.getValue(billTypeKey);
            // The cast assumes the view was opened with a BillShowParameter; its bill status
            // selects the per-status visibility and lock settings.
            BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
            updateViewByBillType(billTypeObj, showParameter.getBillStatus(), view);
        }
    }

    /**
     * updateViewByBillType:根据单据类型修改视图(比如布局、控制属性,默认值放到BillTypeDefValueProvider里)
     *
     * @param view
     */
    public static void updateViewByBillType(DynamicObject billTypeObj, BillOperationStatus billStatus, IFormView view) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillTypeApHelper.updateViewByBillType", EntityTraceHint.getHintLinkAPM())) {
            IPageCache pageCache = view.getService(IPageCache.class);
            // The id of the type applied last time, or blank if no type has been applied to this
            // page yet.
            String lastBillTypeId = pageCache.get(BILLTYPE_CURID);
            // With no current type and no previous type there is nothing to apply or undo.
            if (billTypeObj == null && StringUtils.isBlank(lastBillTypeId)) {
                return;
            }
            boolean isMob = view instanceof IMobileView;
            // The type was cleared, so every control the previous type set is reset and nothing
            // new is applied.
            if (billTypeObj == null && StringUtils.isNotBlank(lastBillTypeId)) {
                List<DifferentialControlInfo> lastDiffInfos = StringUtils.isBlank(lastBillTypeId) ? null
                    : BillTypeDifferentialHelper.getRuntimeDiffControlInfos(view.getEntityId(),
                    Long.valueOf(Long.parseLong(lastBillTypeId)), isMob);
                // 重置单据类型控制
                resetBillTypeControl(lastDiffInfos, view);
                return;
            }
            if (billTypeObj == null) {
                return;
            }

            // The cast assumes bill type primary keys are Long.
            long billtypeId = (Long) billTypeObj.getPkValue();
            // 切换单据类型
            boolean isChangeBillType = StringUtils.isNotBlank(lastBillTypeId)
                && !Objects.equals(String.valueOf(billtypeId), lastBillTypeId);
            if (isChangeBillType) {
                List<DifferentialControlInfo> lastDiffInfos = StringUtils.isBlank(lastBillTypeId) ? null
                    : BillTypeDifferentialHelper.getRuntimeDiffControlInfos(view.getEntityId(),
                    Long.valueOf(Long.parseLong(lastBillTypeId)), isMob);
                // 恢复单据类型控制
                recoveryBillTypeControl(lastDiffInfos, billStatus, view);
                view.getPageCache().remove("fieldViByBillType");
            }
            List<DifferentialControlInfo> diffInfos = BillTypeDifferentialHelper.getRuntimeDiffControlInfos(view.getEntityId(), billtypeId,
                isMob);
            // The new id is stored before the controls are applied, so the next call compares
            // against it.
            pageCache.put(BILLTYPE_CURID, String.valueOf(billtypeId));
            if (diffInfos != null) {
                Map<String, Boolean> visibleMap = new HashMap<>(diffInfos.size());
                for (DifferentialControlInfo diffInfo : diffInfos) {
                    // Each control is cast to FieldEdit; field keys with no control in this view
                    // are skipped.
                    FieldEdit fieldEdit = (FieldEdit) view.getControl(diffInfo.getFieldKey());
                    if (fieldEdit == null) {
                        continue;
                    }
                    // A null setting means the type does not configure must-input for this field,
                    // so the field's current state is kept.
                    if (diffInfo.isMustInput() != null) {
                        // 分录字段的必录在分录表格上设置
                        if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                            EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
                            grid.setMustInput(diffInfo.getFieldKey(), diffInfo.isMustInput());
                        } else {
                            fieldEdit.setMustInput(diffInfo.isMustInput());
                        }
                    }
                    // Visibility is configured per bill status, looked up by the status enum name.
                    if (diffInfo.isVisible(billStatus.name()) != null) {
                        if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                            Control control = view.getControl(fieldEdit.getEntryControlKey());
                            // A card entry receives a metadata update of "vi" with the type's
                            // inner visible value instead of a setVisible call.
                            if (control instanceof CardEntry) {
                                Map<String, Object> paramMap = new HashMap<>(1);
                                paramMap.put("vi", diffInfo.getVisibleValueInner());
                                // 控制映射字段vi
                                view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                            } else {
                                // 控制类型为billtype_policy
                                fieldEdit.setVisible("billtype_policy", diffInfo.isVisible(billStatus.name()));
                            }
                        } else {
                            fieldEdit.setVisible("billtype_policy", diffInfo.isVisible(billStatus.name()));
                        }
                        // Only fields with a configured visibility are recorded, as true or false
                        // for the current status.
                        visibleMap.put(fieldEdit.getKey(),
                            diffInfo.isVisible(billStatus.name()) != null && diffInfo.isVisible(billStatus.name()));
                    }
                    // Lock is applied as its inverse through setEnable under the billtype_policy
                    // control type, with -1 as the row argument.
                    if (diffInfo.isLock(billStatus.name()) != null) {
                        if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                            Control control = view.getControl(fieldEdit.getEntryControlKey());
                            if (control instanceof CardEntry) {
                                Map<String, Object> paramMap = new HashMap<>(1);
                                paramMap.put("l", diffInfo.getLockValue());
                                // 控制映射字段l
                                view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                            } else {
                                // 控制类型为billtype_policy
                                fieldEdit.setEnable("billtype_policy", !diffInfo.isLock(billStatus.name()), -1);
                            }
                        } else {
                            // 控制类型为billtype_policy
                            fieldEdit.setEnable("billtype_policy", !diffInfo.isLock(billStatus.name()), -1);
                        }
                    }
                }
                // Serialized as a field-key-to-visible JSON map for later reads from the page
                // cache.
                view.getPageCache().put("fieldViByBillType", SerializationUtils.toJsonString(visibleMap));
            }
        }
    }

    /**
     * 重置单据类型控制
     *
     * @param beforeCtlInfos
     * @param view
     */
    private static void resetBillTypeControl(List<DifferentialControlInfo> beforeCtlInfos, IFormView view) {
        // 仅在单据类型布局模式下处理
        if ((LayoutControlInfo.isBillTypeLayout() || LayoutControlInfo.isPriorityByLayoutSchemeAndBillType())
                && beforeCtlInfos != null) {
            // Runs only in bill-type layout mode or layout-scheme-and-bill-type priority mode, and
            // only when control infos exist. It clears must-input for each configured field and
            // forces visible and enabled under billtype_policy. Card entries instead get their
            // "vi" and "l" metadata restored from the field's own current values.
            for (DifferentialControlInfo diffInfo : beforeCtlInfos) {
                FieldEdit fieldEdit = (FieldEdit) view.getControl(diffInfo.getFieldKey());
                if (fieldEdit == null) {
                    continue;
                }
                if (diffInfo.isMustInput() != null) {
                    if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                        EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
                        grid.setMustInput(diffInfo.getFieldKey(), false);
                    } else {
                        fieldEdit.setMustInput(false);
                    }
                }
                if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                    Control control = view.getControl(fieldEdit.getEntryControlKey());
                    if (control instanceof CardEntry) {
                        Map<String, Object> paramMap = new HashMap<>(1);
                        // 当前字段的可见性
                        paramMap.put("vi", fieldEdit.getVisibleIntegerVal());
                        // 控制映射字段vi
                        view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                        // A fresh map is used so this metadata update sends only the "l" key.
                        paramMap = new HashMap<>(1);
                        // 当前字段的锁定性
                        paramMap.put("l", fieldEdit.getLockIntegerVal());
                        // 控制映射字段l
                        view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                    } else {
                        // 控制类型为billtype_policy
                        fieldEdit.setVisible("billtype_policy", true);
                        fieldEdit.setEnable("billtype_policy", true, -1);
                    }
                } else {
                    fieldEdit.setVisible("billtype_policy", true);
                    fieldEdit.setEnable("billtype_policy", true, -1);
                }
            }
        }
    }

    /**
     * 恢复单据类型控制
     *
     * @param beforeCtlInfos
     * @param billStatus
     * @param view
     */
    private static void recoveryBillTypeControl(List<DifferentialControlInfo> beforeCtlInfos, BillOperationStatus billStatus, IFormView view) {
        // 仅在单据类型布局模式下处理
        if ((LayoutControlInfo.isBillTypeLayout() || LayoutControlInfo.isPriorityByLayoutSchemeAndBillType())
                && beforeCtlInfos != null) {
            // Unlike the reset, this undoes only what the previous type actually set, under the
            // same layout-mode conditions. Must-input is cleared where it was configured,
            // visibility is restored only where the old type hid the field, and enable is restored
            // only where it locked the field.
            for (DifferentialControlInfo diffInfo : beforeCtlInfos) {
                FieldEdit fieldEdit = (FieldEdit) view.getControl(diffInfo.getFieldKey());
                if (fieldEdit == null) {
                    continue;
                }
                if (diffInfo.isMustInput() != null) {
                    if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                        EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
                        grid.setMustInput(diffInfo.getFieldKey(), false);
                    } else {
                        fieldEdit.setMustInput(false);
                    }
                }
                // Only an explicit FALSE for this status counts; a null or TRUE visibility leaves
                // the field alone.
                if (diffInfo.isVisible(billStatus.name()) != null && diffInfo.isVisible(billStatus.name()).equals(Boolean.FALSE)) {
                    if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                        Control control = view.getControl(fieldEdit.getEntryControlKey());
                        if (control instanceof CardEntry) {
                            Map<String, Object> paramMap = new HashMap<>(1);
                            // 当前字段的可见性
                            paramMap.put("vi", fieldEdit.getVisibleIntegerVal());
                            // 控制映射字段vi
                            view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                        } else {
                            // 控制类型为billtype_policy
                            fieldEdit.setVisible("billtype_policy", true);
                        }
                    } else {
                        fieldEdit.setVisible("billtype_policy", true);
                    }
                }
                // Only an explicit TRUE lock for this status is undone.
                if (diffInfo.isLock(billStatus.name()) != null && diffInfo.isLock(billStatus.name()).equals(Boolean.TRUE)) {
                    if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
                        Control control = view.getControl(fieldEdit.getEntryControlKey());
                        if (control instanceof CardEntry) {
                            Map<String, Object> paramMap = new HashMap<>(1);
                            // 当前字段的锁定性
                            paramMap.put("l", fieldEdit.getLockIntegerVal());
                            // 控制映射字段l
                            view.updateControlMetadata(fieldEdit.getKey(), paramMap);
                        } else {
                            // 控制类型为billtype_policy
                            fieldEdit.setEnable("billtype_policy", true, -1);
                        }
                    } else {
                        fieldEdit.setEnable("billtype_policy", true, -1);
                    }
                }
            }
        }
    }

    /**
     * reloadDataModelByBillType:重置单据类型
     *
     * @param billTypeObj
     * @param view
     */
    public static void reloadDataModelByBillType(DynamicObject billTypeObj, IBillView view) {
        // Uses the bill-type default-value provider by passing isBillTypeLayout as true.
        reloadDataModelByBillType(billTypeObj, view, true);
    }

    /**
     * reloadDataModelByBillType:重置单据类型
     *
     * @param billTypeObj
     * @param view
     */
    public static void reloadDataModelByBillType(DynamicObject billTypeObj, IBillView view, boolean isBillTypeLayout) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLTYPE, "BillTypeApHelper.reloadDataModelByBillType")) {
            BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
            BillModel model = (BillModel) view.getService(IDataModel.class);
            // Model changes between beginInit and endInit are treated as a single initialization.
            model.beginInit();
            // An organisation chosen when the form was opened is carried into the model context,
            // so new data can use it.
            String selectOrgId = (String) billShowParameter.getCustomParam(SELECT_ORG_ID);
            if (selectOrgId != null) {
                model.putContextVariable(SELECT_ORG_ID, selectOrgId);
            }
            String billTypeId = billTypeObj.getPkValue().toString();
            // The new type id is stored on the show parameter, and cacheFormShowParameter below
            // saves it so later requests see the switched type.
            billShowParameter.setBillTypeId(billTypeId);
            // 手动添加IDefValueProvider重新赋默认值
            if (isBillTypeLayout) {
                view.addService(IDefValueProvider.class, new BillTypeDefValueProvider(view, (Long) billTypeObj.getPkValue()));
            } else {
                view.addService(IDefValueProvider.class, new BillDefValueProvider(view, billShowParameter.getLayoutSchemeId()));
            }
            view.cacheFormShowParameter();
            if (StringUtils.isNotBlank(billTypeId)) {
                model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
            }
            // A TRUE IGNORE_RELOADDATAMODEL context variable skips rebuilding the data, so only
            // the type id and provider change.
            if (!Boolean.TRUE.equals(model.getContextVariable("IGNORE_RELOADDATAMODEL"))) {
                Object id = null;
                // The current main organisation value replaces any SELECT_ORG_ID taken from the
                // show parameter, so the rebuilt data keeps the organisation already chosen.
                MainOrgProp mainOrgProperty = ((BillEntityType) model.getDataEntityType()).getMainOrgProperty();
                if (mainOrgProperty != null) {
                    id = model.getValue(mainOrgProperty.getName());
                    if (id != null) {
                        model.putContextVariable(SELECT_ORG_ID, String.valueOf(((DynamicObject) id).getPkValue()));
                    }
                }
                model.createNewData();
            }
            model.endInit();
        }
    }
}
