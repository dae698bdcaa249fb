/*
 * Buffers, for one server round trip, the instructions a form view sends to its client, and keeps
 * the per-control view state that must outlive the round trip. Callers record control properties,
 * grid row changes, control method calls, lock, visibility and must-input states, and rule action
 * ids into separate buffers. queueExistsActions folds these buffers in a fixed order into
 * _actions, an ordered list of maps whose "a" is the action name and "p" its parameter list;
 * getActionResult drains that list. View states and control metadata are stored in the IPageCache
 * and reloaded from it by the constructor. Embedded sub-entry grids register a ControlViewProxy
 * whose parent row index is stamped on queued calls as their pr.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.ControlViewProxy;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EmbedSubEntryViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.exception.CatchCustomErrorHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.kflow.enums.RuleType;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * All buffers are plain unsynchronized collections and no method takes a lock, so nothing in the
 * class guards concurrent calls on one instance.
 */
@SdkPublic
public class ClientViewProxy implements IClientViewProxy {

    public static final String FS_DISABLED = "disabled";
    public static final String FS_VISIBLE = "visible";
    private final static Log log = LogFactory.getLog(ClientViewProxy.class);
    /**
     * Key under an entry's control state map holding the list of per-cell and per-column field
     * state maps that getEntryField creates.
     */
    private final static String FIELDSTATES = "fieldstates";
    /**
     * Used both as a control method name and as the action name for the form-level focus; it is
     * one of the two method names isMerge collapses.
     */
    private final static String SET_FOCUS = "setFocus";

    /**
     * Key names of the nested map that getClientLocalStorage builds for the addClientCallBack
     * action; the spelling is part of the map sent to the client.
     */
    private final static String ACTION = "action";
    private final static String ACTON_NAME = "actonName";
    private final static String ACTON_ARG = "actonArg";

    /**
     * Span type and tag names shared by every tracing span this class opens.
     */
    private static final String SPAN_TYPE_CLIENTVIEW = "clientview";
    private static final String SPAN_PARAM_ACTION = "action";
    private static final String SPAN_PARAM_PARAMS = "params";
    private static final String SPAN_PARAM_KEY = "key";
    private static final String SPAN_PARAM_PROP = "property";
    private static final String SPAN_PARAM_ENTRYKEY = "entryKey";
    private static final String SPAN_PARAM_RESULT = "result";

    /**
     * Case-insensitive map of per-control view state such as grid, tree and filter states; loaded
     * from the page cache under "controlstates" and written back only by saveViewStates.
     */
    private Map<String, Object> controlViewStates;
    /**
     * Ordered control state maps, each with its control key under "k"; the same map objects are
     * indexed in _dctControlsStates, and the list is queued as one "u" action.
     */
    private List<Map<String, Object>> _controlsState;
    /**
     * Control method calls queued in call order; flushed as their own InvokeControlMethod action
     * entry, after the pre calls and control states.
     */
    private List<CallParameter> _methodCalls;
    /**
     * Calls for setFocus and setSelectedDataInfo, keyed "key|method|argument count"; a later call
     * replaces an earlier one with the same key, and the LinkedHashMap keeps first-insertion
     * order.
     */
    private Map<String, CallParameter> _mergeMethodCalls;
    /**
     * Calls queued by preInvokeControlMethod; flushed before control states and every other call.
     */
    private List<CallParameter> _premethodCalls;
    /**
     * Rule action maps with "ai" (action id), "r" (row) and optionally "pr" (parent row); flushed
     * as one callClientAction action.
     */
    private List<Map<String, Object>> _ruleActions;
    // 各实体对应的界面规则动作ID
    private Map<String, Set<String>> allActionRuleSet = new HashMap<>(16);
    // 需要过滤的最大界面规则指令限流数量
    private int ruleActionLimitCount = 0;
    /**
     * 子单据体数据缓存
     */
    private Map<String, Map<Object, List<Object>>> _entryDataRows;
    /**
     * The output list; unlike the other buffers it is not recreated by resetActions and is emptied
     * only by getActionResult, clearEntryRowActions and the removal helpers.
     */
    private List<Object> _actions = new ArrayList<>();
    /**
     * Index by action name into _actions entries created by the merging addAction, so repeated
     * calls with one name extend a single entry; recreated by resetActions, so merging never
     * crosses a flush.
     */
    private Map<String, Map<String, Object>> _dctactions;
    /**
     * Case-insensitive index of control state maps; holds plain control keys and the composite
     * "entryKey.row.fieldKey" keys that getEntryField builds.
     */
    private Map<String, Map<String, Object>> _dctControlsStates;
    /**
     * Parameter of the pending form-level focus; only the last setFocus call before a flush is
     * queued.
     */
    private Map<String, Object> _focusControl;

    private IPageCache pageCache;
    private Map<String, Object> _lockStates;
    private Map<String, Object> _visibleStates;
    /**
     * One "lock" call per control key, built by setLockState and flushed as a separate
     * InvokeControlMethod action.
     */
    private List<CallParameter> lockStateCalls;
    /**
     * One "visible" call per control key, built by setVisibleState.
     */
    private List<CallParameter> visibleStateCalls;
    /**
     * Dedup keys of notifications already queued; cleared by resetActions and by removing the
     * ShowNotificationMsg action.
     */
    private Set<String> noRepeatNotifications = new HashSet<>(10);
    /**
     * One "setMustInput" call per control key, built by setMustInputState.
     */
    private List<CallParameter> mustInputStates;

    /**
     * Entry keys for which appendRow, insertRow, updateEntryRowData, setEntryFieldValue and
     * updateCellFmt do nothing; survives resetActions and lasts until stopUpdateGridCell removes
     * the key.
     */
    private Set<String> stopUpdateCellEntrys = new HashSet<String>();
    // 停止选择子单据体
    private Set<String> stopSelectRowEntrys = new HashSet<String>();

    /**
     * "lockCells" and "unlockCells" calls for vertically frozen grids, one per control key in each
     * list, built by setFlexSplitStates.
     */
    private List<CallParameter> flexSplitLockStates = new ArrayList<>();
    private List<CallParameter> flexSplitUnLockStates = new ArrayList<>();

    /**
     * Per-control metadata (property to value) mirrored from queued instructions; every
     * setControlMetaState call writes the whole map to the page cache under CONTROLMETASTATE.
     */
    private Map<String, Map<String, Object>> controlMetaState;
    private static final String CONTROLMETASTATE = "controlMetaState";
    /**
     * Grid keys registered through addLazySummaryGrid; transient, and not cleared by resetActions.
     */
    transient private Set<String> lazySummaryGrid = new HashSet<>();
    /**
     * Control view proxies keyed by control class; their control states are flushed with this
     * class's own and they supply pr values through fillEntryPr.
     */
    private Map<Class<?>, ControlViewProxy> controlViewProxy = new HashMap<>(10);

    /**
     * 需要清理子单据体对应指令的指令名称
     */
    private static final Set<String> clearEntryActionNames = new HashSet<>(16);

    /**
     * Chooses the method name appendRow queues: "appendRows" when true, "appendRowsNoFocus" when
     * false; set to true in the constructor.
     */
    private boolean newRowAutoFocus;
    static final String CONTROL_STATES = "controlstates";

    static {
        // Row and selection method names that clearEntryRowActions removes for a sub-entry, both
        // from pending calls and from queued InvokeControlMethod actions.
        clearEntryActionNames.add("insertRow");
        clearEntryActionNames.add("appendRows");
        clearEntryActionNames.add("deleteRows");
        clearEntryActionNames.add("deleteRow");
        clearEntryActionNames.add("moveDown");
        clearEntryActionNames.add("moveUp");
        clearEntryActionNames.add("setTop");
        clearEntryActionNames.add("setBottom");
        clearEntryActionNames.add("setFocus");
        clearEntryActionNames.add("setSelectedDataInfo");
        clearEntryActionNames.add("selectRows");
    }

    /**
     * Without a form view, allActionRuleSet stays empty, so clearEntryRuleActions never removes
     * anything; the embedded sub-entry proxy is still registered with a null view.
     */
    public ClientViewProxy(IPageCache pageCache) {
        this(pageCache, null);
    }

    public ClientViewProxy(IPageCache pageCache, IFormView formView) {
        this.pageCache = pageCache;
        this.controlViewStates = new BosCaseInsensitiveMap();
        this._lockStates = new HashMap<>();
        this._visibleStates = new HashMap<>();
        this.setNewRowAutoFocus(true);
        // Runs while controlViewProxy is still empty, so only this class's own buffers are created
        // here; the proxy registered two lines later starts with its own state.
        this.resetActions();
        // Replaces the empty map set above with the states stored in the page cache, when any
        // exist.
        this.innerLoadViewStates();
        this.innerLoadControlMetaState();
        this.initControlViewProxy(formView);
        if (null != formView) {
            // The per-entity rule action ids are only known when a form view is given.
            this.initAllEntityRules(formView);
        }
    }

    /**
     * Recreates every per-round-trip buffer and the _dctactions index, then lets each registered
     * proxy reset its own. queueExistsActions calls this after moving the buffers into _actions,
     * so nothing is queued twice. _actions, view states, control metadata, the stop sets and the
     * lazy summary grids are left as they are.
     */
    public final void resetActions() {
        this._controlsState = new ArrayList<>();
        this._methodCalls = new ArrayList<>();
        this._mergeMethodCalls = new LinkedHashMap<>();
        this.lockStateCalls = new ArrayList<>();
        this.visibleStateCalls = new ArrayList<>();
        this._premethodCalls = new ArrayList<>();
        this._dctControlsStates = new BosCaseInsensitiveMap();
        this._dctactions = new HashMap();
        this._focusControl = null;
        this._entryDataRows = null;
        this._ruleActions = new ArrayList<>();
        this.flexSplitLockStates = new ArrayList<>();
        this.flexSplitUnLockStates = new ArrayList<>();
        this.noRepeatNotifications = new HashSet<>(3);
        this.mustInputStates = new ArrayList<>();
        this.controlViewProxy.values().forEach(ControlViewProxy::resetActions);
    }

    @Override
    public final void setFocus(Map<String, Object> para) {

        // Replaces any earlier focus; queueExistsActions turns the last one into a setFocus action
        // near the end of the flush.
        _focusControl = para;
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, SET_FOCUS)) {
                span.addLocaleTag(SPAN_PARAM_PARAMS, para);
            }
        }
    }

    @Override
    public final void removeAction(String actionName) {
        // Only entries created by the merging addAction are indexed in _dctactions, so entries
        // added through the non-merging overload are not found here. The entry is removed from
        // _actions by identity of the map object.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "removeAction")) {
            if (span.isRealtime()) {
                span.addTag(SPAN_PARAM_ACTION, actionName);
            }
            Map<String, Object> action = _dctactions.get(actionName);
            if (action != null) {
                _dctactions.remove(actionName);
                _actions.remove(action);
            }
            if ("ShowNotificationMsg".equals(actionName)) {
                // Clearing the dedup set lets a notification identical to a removed one be queued
                // again.
                this.noRepeatNotifications.clear();
            }
        }
    }

    /**
     * Merges actions by name: the first call creates {"a": name, "p": []} and appends it to
     * _actions; later calls before the next flush append to the same "p", so the entry keeps the
     * position of the first call. A List parameter is flattened element by element, anything else
     * is added as one element. Example: addAction("x", [1, 2]) then addAction("x", 3) gives one
     * entry with p = [1, 2, 3].
     */
    @Override
    public final void addAction(String actionName, Object param) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "addAction")) {
                span.addTag(SPAN_PARAM_ACTION, actionName);
                span.addLocaleTag(SPAN_PARAM_PARAMS, param);
            }
        }
        Map<String, Object> action = null;
        if (_dctactions.containsKey(actionName)) {
            action = _dctactions.get(actionName);
            // For title actions that already have an entry, the parameters are replaced rather
            // than appended, and cacheLockState is not reached.
            if (actionName.equalsIgnoreCase("setFormTitle") || actionName.equalsIgnoreCase("setInnerTitle")) {
                setFormOrInnerTitle(actionName, param);
                return;
            }
        }
        if (action == null) {
            action = new HashMap<>();
            _dctactions.put(actionName, action);
            action.put("a", actionName);
            _actions.add(action);
        }
        List<Object> paras;
        if (!action.containsKey("p")) {
            paras = new ArrayList<>();
            action.put("p", paras);
        } else {
            paras = (List<Object>) action.get("p");
        }
        if (param instanceof List) {
            List<Object> p = (List<Object>) param;
            for (int i = 0; i < p.size(); i++)
                paras.add(p.get(i));
        } else
            paras.add(param);
        // Mirrors status, enable, metadata and column property instructions into controlMetaState;
        // its failures are swallowed there.
        cacheLockState(actionName, param);
    }

    /**
     * Attaches a callback id before merging. Null becomes [cb]; a CallParameterCollection is
     * copied into a new list after cb, so the caller's collection is not changed; another List
     * gets cb inserted at index 0, and a Map gets a "callbackid" key, both changing the caller's
     * object; any other value becomes [cb, value]. Since addAction flattens lists, cb ends up as
     * its own element of "p". A blank id skips all of this.
     */
    public final void addAction(String actionName, Object param, String callbackid) {
        if (StringUtils.isBlank(callbackid))
            addAction(actionName, param);
        else {
            Object newparam = null;
            Map<String, Object> jcallback = new HashMap<String, Object>();
            jcallback.put("callbackid", callbackid);
            if (param == null) {
                List<Object> p = new ArrayList<Object>();
                p.add(jcallback);
                newparam = p;
            } else if (param instanceof CallParameterCollection) {
                List<Object> p = new ArrayList<Object>();
                p.add(jcallback);
                p.addAll((List<?>) param);
                newparam = p;
            } else if (param instanceof List) {
                ((List<Object>) param).add(0, jcallback);
                newparam = param;
            } else if (param instanceof Map) {
                ((Map) param).put("callbackid", callbackid);
                newparam = param;
            } else {
                List<Object> pp = new ArrayList<Object>();
                pp.add(jcallback);
                pp.add(param);
                newparam = pp;
            }
            addAction(actionName, newparam);
        }

    }

    /**
     * With isMerge false, every call appends a new entry that is not indexed in _dctactions, so
     * one name can occur several times in _actions; queueExistsActions relies on this to send
     * lock, visibility, flex-split and must-input calls as separate InvokeControlMethod batches.
     * Title names still go to setFormOrInnerTitle, which only updates an existing merged entry.
     * cacheLockState sees the flattened list only for InvokeControlMethod.
     */
    private final void addAction(String actionName, Object param, boolean isMerge) {
        if (isMerge) {
            addAction(actionName, param);
            return;
        }
        Map<String, Object> action = null;
        if (!actionName.equalsIgnoreCase("setFormTitle") && !actionName.equalsIgnoreCase("setInnerTitle")) {
            if (action == null) {
                action = new HashMap<>();
                action.put("a", actionName);
                _actions.add(action);
            }
            List<Object> paras;
            if (!action.containsKey("p")) {
                paras = new ArrayList<>();
                action.put("p", paras);
            } else {
                paras = (List<Object>) action.get("p");
            }

            if (param instanceof List) {
                List<Object> p = (List<Object>) param;
                for (int i = 0; i < p.size(); i++)
                    paras.add(p.get(i));
            } else
                paras.add(param);
            if ("InvokeControlMethod".equals(actionName))
                cacheLockState("InvokeControlMethod", paras);
        } else
            setFormOrInnerTitle(actionName, param);
    }

    /**
     * 把当前当前的操作放入到返回值中
     */
    @Override
    public final List<Object> getActionResult() {
        // Flushes all buffers into _actions, persists view states, then returns a copy of _actions
        // and empties it, so the caller may keep the returned list while the instance is reused.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getActionResult")) {
            queueExistsActions();
            saveViewStates();
            List<Object> acts = new ArrayList<>();
            acts.addAll(_actions);
            _actions.clear();
            if (span.isRealtime()) {
                span.addLocaleTag("actions", acts);
            }
            return acts;
        }
    }

    /**
     * Moves buffered state into _actions in a fixed order: pre calls, control states ("u", own
     * first then each proxy's), ordinary and merged method calls, lock states, flex-split lock
     * then unlock, visibility, rule actions, focus, must-input. The merging path joins pre calls,
     * "u" and callClientAction into existing same-named entries since the last reset; the
     * non-merging path keeps each later group separate. Since resetActions runs at the end, a
     * second call before getActionResult queues only what was recorded in between.
     */
    private void queueExistsActions() {
        if (!_premethodCalls.isEmpty())
            addAction("InvokeControlMethod", _premethodCalls);
        if (!_controlsState.isEmpty())
            addAction("u", _controlsState);
        if (!controlViewProxy.isEmpty())
            controlViewProxy.values().forEach(o -> {
                List<Map<String, Object>> controlsState = o.getControlsState();
                if (controlsState != null && !controlsState.isEmpty())
                    addAction("u", controlsState);
            });
        // Merged calls are added after the ordinary ones, so the last setFocus or
        // setSelectedDataInfo for each key and argument count follows the row calls it refers to.
        if (!_methodCalls.isEmpty() || !_mergeMethodCalls.isEmpty()) {
            for (CallParameter cp : _mergeMethodCalls.values()) {
                _methodCalls.add(cp);
            }
            addAction("InvokeControlMethod", _methodCalls, false);
        }
        if (!lockStateCalls.isEmpty())
            addAction("InvokeControlMethod", lockStateCalls, false);
        if (!flexSplitLockStates.isEmpty()) {
            addAction("InvokeControlMethod", flexSplitLockStates, false);
        }
        if (!flexSplitUnLockStates.isEmpty()) {
            addAction("InvokeControlMethod", flexSplitUnLockStates, false);
        }
        if (!visibleStateCalls.isEmpty())
            addAction("InvokeControlMethod", visibleStateCalls, false);
        if (!this._ruleActions.isEmpty())
            addAction("callClientAction", this._ruleActions);
        if (this._focusControl != null)
            addAction(ClientViewProxy.SET_FOCUS, this._focusControl);
        if (!mustInputStates.isEmpty()) {
            addAction("InvokeControlMethod", mustInputStates, false);
        }
        resetActions();
    }

    /**
     * Only acts when an entry with this name already exists in _dctactions; otherwise the call
     * queues nothing. The entry's "p" is replaced by a new list built from the parameter, with a
     * List parameter flattened.
     */
    private void setFormOrInnerTitle(String actionName, Object param) {
        Map<String, Object> action = null;
        if (_dctactions.containsKey(actionName)) {
            action = _dctactions.get(actionName);
            List<Object> paras = new ArrayList<>();
            if (param instanceof List) {
                List<Object> list = (List<Object>) param;
                for (Object it : list) {
                    paras.add(it);
                }
            } else {
                paras.add(param);
            }
            action.put("p", paras);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getControlState(String key) {
        Map<String, Object> controlState = null;
        if ((controlState = _dctControlsStates.get(key)) == null) {
            controlState = new HashMap<>();
            controlState.put("k", key);
            _dctControlsStates.put(key, controlState);
            _controlsState.add(controlState);
        }
        return controlState;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getEntryField(String entryKey, String fldKey, int rowIndex) {
        // key包含行号，避免不同行的同名字段状态互相覆盖
        String key = entryKey + "." + rowIndex + "." + fldKey;
        Map<String, Object> field = _dctControlsStates.get(key);
        if (field == null) {
            Map<String, Object> entry = getControlState(entryKey);
            if (!entry.containsKey(FIELDSTATES))
                entry.put(FIELDSTATES, new ArrayList<Map<String, Object>>());
            List<Map<String, Object>> entryfieldStates = (List<Map<String, Object>>) entry.get(FIELDSTATES);

            field = new HashMap<>();
            field.put("k", fldKey);
            field.put("r", rowIndex);
            _dctControlsStates.put(key, field);
            entryfieldStates.add(field);
        }
        return field;
    }

    public void postBack(String key, Object state) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "postBack")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag("state", state);
            }
        }
        // Only updates the in-memory map; the page cache sees it at the next saveViewStates.
        controlViewStates.put(key, state);
    }

    public Object getViewState(String key) {
        Object result = controlViewStates.get(key);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getViewState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);
            }
        }
        return result;
    }

    public Object getLockState(String key) {
        Object result = _lockStates.get(key);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getLockState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void setLockState(String key, Object value) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setLockState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);
            }
        }
        String policy = (String) ((Map<Object, Object>) value).get("o");
        String k = (String) ((Map<Object, Object>) value).get("k");
        Integer r = (Integer) ((Map<Object, Object>) value).get("r");
        boolean l = (boolean) ((Map<Object, Object>) value).get("l");
        Map<String, Object> policyMap = null;
        CallParameter para = null;
        for (CallParameter cp : lockStateCalls) {
            if (key.equals(cp.getkey())) {
                para = cp;
                break;
            }
        }
        if (para == null) {
            para = new CallParameter();
            List<Map<String, Object>> args = new ArrayList<>();
            para.setargs(new Object[]{args});
            para.setkey(key);
            para.setmethodname("lock");
            fillEntryPr(para);
            lockStateCalls.add(para);
        }
        List<Map<String, Object>> lockStates = (List<Map<String, Object>>) para.getargs()[0];
        for (Map<String, Object> p : lockStates) {
            if (p.get("o").equals(policy)) {
                policyMap = p;
                break;
            }
        }
        if (policyMap == null) {
            policyMap = new HashMap<>();
            policyMap.put("o", policy);
            policyMap.put("v", new ArrayList<>());
            lockStates.add(policyMap);
        }
        List<Map<String, Object>> lockMap = (List<Map<String, Object>>) policyMap.get("v");
        Map<String, Object> fieldMap = null;
        for (Map<String, Object> map : lockMap) {
            String kString = (String) map.get("k");
            boolean bl = (boolean) map.get("l");
            if (StringUtils.equals(kString, k) && bl != l) {
                fieldMap = map;
                break;
            }
        }
        if (fieldMap == null) {
            fieldMap = new HashMap<>();
            fieldMap.put("k", k);
            fieldMap.put("l", !l);
            fieldMap.put("r", new HashSet<Integer>());
            lockMap.add(fieldMap);
        }
        // 先判断rows集合是否存在
        Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
        if (rows == null) {
            rows = new HashSet<>();
            fieldMap.put("r", rows);
        }
        rows.add(r);
    }

    public void setFlexSplitLockState(String key, Object value) {
        setFlexSplitStates(key, value, true);
    }

    public void setFlexSplitUnLockState(String key, Object value) {
        setFlexSplitStates(key, value, false);
    }

    @SuppressWarnings("unchecked")
    private void setFlexSplitStates(String key, Object value, boolean lock) {
        if (EntityTracer.isRealtime()) {
            String name = lock ? "setFlexSplitLockState" : "setFlexSplitUnLockState";
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, name)) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);
            }
        }
        List<CallParameter> flexSplitStates = lock ? flexSplitLockStates : flexSplitUnLockStates;
        String methodName = lock ? "lockCells" : "unlockCells";
        Set<Object> k = (Set<Object>) ((Map<String, Object>) value).get("k");
        Integer r = (Integer) ((Map<String, Object>) value).get("r");
        if (r == -1) {
            //默认申请-1行号来解锁指定纵向冻结实体的所有锁定行
            flexSplitStates.removeIf(callParameter -> key.equals(callParameter.getkey()));
            return;
        }
        CallParameter para = null;
        Map<String, Object> rowMap = null;
        for (CallParameter cp : flexSplitStates) {
            if (key.equals(cp.getkey())) {
                para = cp;
                break;
            }
        }
        if (para == null) {
            para = new CallParameter();
            List<Map<String, Object>> args = new ArrayList<>();
            para.setargs(new Object[]{args});
            para.setkey(key);
            para.setmethodname(methodName);
            fillEntryPr(para);
            flexSplitStates.add(para);
        }
        List<Map<String, Object>> lockStates = (List<Map<String, Object>>) para.getargs()[0];
        for (Map<String, Object> p : lockStates) {
            if (p.get("r").equals(r)) {
                rowMap = p;
                break;
            }
        }
        if (rowMap == null) {
            rowMap = new LinkedHashMap<>();
            rowMap.put("k", new HashSet<>());
            rowMap.put("r", r);
            lockStates.add(rowMap);
        }
        Set<Object> dataIndex = (Set<Object>) rowMap.get("k");
        if (dataIndex == null) {
            dataIndex = new HashSet<>();
            rowMap.put("k", dataIndex);
        }
        dataIndex.addAll(k);
    }

    public Object getVisibleState(String key) {
        Object result = _visibleStates.get(key);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getVisibleState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void setVisibleState(String key, Object value) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setVisibleState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);
            }
        }
        String policy = (String) ((Map<String, Object>) value).get("o");
        List<String> k = (List<String>) ((Map<String, Object>) value).get("k");
        Object row = ((Map<String, Object>) value).get("r");
        boolean vi = (boolean) ((Map<String, Object>) value).get("vi");
        CallParameter para = null;
        for (CallParameter cp : visibleStateCalls) {
            if (key.equals(cp.getkey())) {
                para = cp;
                break;
            }
        }
        if (para == null) {
            para = new CallParameter();
            List<Map<String, Object>> args = new ArrayList<>();
            para.setargs(new Object[]{args});
            para.setkey(key);
            para.setmethodname("visible");
            fillEntryPr(para);
            visibleStateCalls.add(para);
        }
        List<Map<String, Object>> visibleStates = (List<Map<String, Object>>) para.getargs()[0];
        Map<String, Object> policyMap = null;
        for (Map<String, Object> p : visibleStates) {
            String oString = (String) p.get("o");
            if (StringUtils.equals(oString, policy)) {
                policyMap = p;
                break;
            }
        }
        if (policyMap == null) {
            policyMap = new HashMap<>();
            policyMap.put("o", policy);
            policyMap.put("v", new ArrayList<>());
            visibleStates.add(policyMap);
        }
        List<Map<String, Object>> visibleMap = (List<Map<String, Object>>) policyMap.get("v");
        if (visibleMap == null) {
            visibleMap = new ArrayList<>(10);
        }
        // Form-level mode: the keys are first removed from every existing group and then added to
        // the group with the same vi, so each key ends up only under its latest value. Example:
        // hiding [a, b] then showing [a] leaves {vi false, k [b]} and {vi true, k [a]}.
        if (row == null) {
            // 避免重复设置
            for (Map<String, Object> map : visibleMap) {
                List<String> tempProps = (List<String>) map.get("k");
                if (tempProps != null && k != null) {
                    tempProps.removeAll(k);
                }
            }
            List<String> props = null;
            for (Map<String, Object> map : visibleMap) {
                boolean bl = (boolean) map.get("vi");
                if (bl == vi) {
                    props = (List<String>) map.get("k");
                    break;
                }
            }
            if (props == null) {
                props = new ArrayList<>();
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("k", props);
                fieldMap.put("vi", vi);
                visibleMap.add(fieldMap);
            }
            if (k != null) {
                props.addAll(k);
            }
            return;
        }
        // Row mode: existing entries are indexed by control key, the last one winning; a key's
        // rows join its entry only when that entry has the same vi, else a new entry is added with
        // its own row set.
        Map<String, Map<String, Object>> tempKeyMap = new HashMap<>(16);
        for (Map<String, Object> map : visibleMap) {
            String kString = (String) map.get("k");
            tempKeyMap.put(kString, map);
        }
        for (String ctlKey : k) {
            Map<String, Object> fieldMap = tempKeyMap.get(ctlKey);
            boolean newKeyMap = true;
            if (fieldMap != null) {
                boolean v = (boolean) fieldMap.get("vi");
                if (v == vi) {
                    newKeyMap = false;
                }
            }
            if (newKeyMap) {
                fieldMap = new HashMap<>();
                fieldMap.put("k", ctlKey);
                fieldMap.put("vi", vi);
                fieldMap.put("r", new HashSet<Integer>());
                visibleMap.add(fieldMap);
            }
            Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
            if (rows == null) {
                rows = new HashSet<>();
                fieldMap.put("r", rows);
            }
            rows.add((Integer) row);
        }
    }

    @Override
    public void clearControlsState() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "clearControlsState")) {
            if (controlViewStates.size() > 0) {
                controlViewStates = new BosCaseInsensitiveMap();
                saveViewStates();
            }
        }
    }

    /**
     * 添加界面规则动作ID
     */
    public void addRuleAction(String ruleActionId, int index) {
        limitRuleActionsCount(ruleActionId, index, -1);
        Map<String, Object> map = new HashMap<>();
        map.put("r", index);
        map.put("ai", ruleActionId);
        _ruleActions.add(map);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "addRuleAction")) {
                span.addTag("ai", ruleActionId);
                span.addTag("r", String.valueOf(index));
            }
        }
    }

    /**
     * Same as the two-argument form, but records the parent row under "pr" so
     * clearEntryRuleActions can limit removal to one parent row.
     */
    public void addRuleAction(String ruleActionId, int index, int parentIndex) {
        limitRuleActionsCount(ruleActionId, index, parentIndex);
        Map<String, Object> map = new HashMap<>();
        map.put("r", index);
        map.put("pr", parentIndex);
        map.put("ai", ruleActionId);
        _ruleActions.add(map);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "addRuleAction")) {
                span.addTag("ai", ruleActionId);
                span.addTag("r", String.valueOf(index));
                span.addTag("pr", String.valueOf(parentIndex));
            }
        }
    }

    @Override
    public final void preInvokeControlMethod(String key, String methodName, Object... parameters) {
        CallParameter newPara = new CallParameter();
        newPara.setargs(parameters);
        newPara.setkey(key);
        newPara.setmethodname(methodName);
        fillEntryPr(newPara);
        _premethodCalls.add(newPara);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "preInvokeControlMethod")) {
                span.addLocaleTag("params", newPara);
            }
        }
    }

    /**
     * Read by appendRow when it picks between "appendRows" and "appendRowsNoFocus".
     */
    public final boolean getNewRowAutoFocus() {
        return newRowAutoFocus;
    }

    public final void setNewRowAutoFocus(boolean value) {
        newRowAutoFocus = value;
    }

    /**
     * 清除所有与指定子单据体相关的行实体指令
     */
    public void clearEntryRowActions(String entryKey) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "clearEntryRowActions")) {
            for (int i = _methodCalls.size() - 1; i >= 0; i--) {
                CallParameter callParameter = _methodCalls.get(i);

                if (StringUtils.equals(callParameter.getkey(), entryKey) && clearEntryActionNames.contains(callParameter.getmethodname())) {
                    if (span.isRealtime()) {
                        span.addLocaleTag("removeMethodCalls" + i, _methodCalls.get(i));
                    }
                    _methodCalls.remove(i);
                }
            }

            for (int i = _actions.size() - 1; i >= 0; i--) {
                if (_actions.get(i) instanceof Map) {
                    boolean isAllDeleted = false;
                    Object actionName = ((Map<?, ?>) _actions.get(i)).get("a");
                    // A "u" entry loses this entry's data-bearing states, an InvokeControlMethod
                    // entry loses this entry's row calls; the whole action entry goes once its
                    // parameter list ends up empty.
                    if ("u".equals(actionName)) {
                        isAllDeleted = removeU(entryKey, _actions.get(i));
                    }
                    if ("InvokeControlMethod".equals(actionName)) {
                        isAllDeleted = removeInvokeControlMethod(entryKey, _actions.get(i));
                    }
                    if (isAllDeleted) {
                        _actions.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            log.error("clearEntryRowActions, error, entryKey={}", entryKey, e);
        }
    }

    /**
     * 清除所有"u"指令中的与entryKey相同的参数
     */
    private boolean removeU(String entryKey, Object action) {
        if (!(action instanceof Map)) {
            return false;
        }
        Object p = ((Map<?, ?>) action).get("p");
        if (!(p instanceof List)) {
            return false;
        }
        List<Map<Object, Object>> param = (List<Map<Object, Object>>) p;
        if (CollectionUtils.isEmpty(param)) {
            if (EntityTracer.isRealtime()) {
                EntityTracer.addLocaleTag("removeU_paramEmpty", action);
            }
            return true;
        }
        for (int index = param.size() - 1; index >= 0; index--) {
            if (entryKey.equals(param.get(index).get("k"))) {
                if (param.get(index).containsKey("data")) {
                    if (EntityTracer.isRealtime()) {
                        EntityTracer.addLocaleTag("removeU_callParameter" + index, param.get(index));
                    }
                    param.remove(index);
                }
            }
        }
        return CollectionUtils.isEmpty(param);
    }

    /**
     * 移除action中与指定子单据体相关的控件方法调用，全部移除后返回true
     */
    private boolean removeInvokeControlMethod(String entryKey, Object actionObj) {
        if (!(actionObj instanceof Map)) {
            return false;
        }
        Map<Object, Object> action = (Map<Object, Object>) actionObj;
        List<Object> callParameters = (List<Object>) action.get("p");
        if (CollectionUtils.isEmpty(callParameters)) {
            if (EntityTracer.isRealtime()) {
                EntityTracer.addLocaleTag("removeInvokeControlMethod", actionObj);
            }
            return true;
        }
        for (int callIndex = callParameters.size() - 1; callIndex >= 0; callIndex--) {
            if (callParameters.get(callIndex) instanceof CallParameter) {
                CallParameter callParameter = (CallParameter) callParameters.get(callIndex);
                if (entryKey.equals(callParameter.getkey()) && clearEntryActionNames.contains(callParameter.getmethodname())) {
                    if (EntityTracer.isRealtime()) {
                        EntityTracer.addLocaleTag("removeInvokeControlMethod_callParameter" + callIndex, callParameters.get(callIndex));
                    }
                    callParameters.remove(callIndex);
                }
            }
        }
        return CollectionUtils.isEmpty(callParameters);
    }

    /**
     * 清除所有与指定子单据体相关的行实体界面规则ID
     */
    public void clearEntryRuleActions(String entryKey, int parentIndex) {
        if (ruleActionLimitCount == 0) {
            ruleActionLimitCount = RateLimiterConfiguration.get().getRuleActionLimitCount();
        }
        if (ruleActionLimitCount == -1) {
            return;
        }
        if (_ruleActions == null || _ruleActions.size() <= 0
                || allActionRuleSet == null || allActionRuleSet.size() <= 0) {
            return;
        }
        Set<String> entryActionIdSet = allActionRuleSet.get(entryKey);
        if (entryActionIdSet == null || entryActionIdSet.size() <= 0) {
            return;
        }
        _ruleActions.removeIf(map -> {
            Object ai = map.get("ai");
            int r = map.get("r") == null ? -1 : (int) map.get("r");
            int pr = map.get("pr") == null ? -1 : (int) map.get("pr");
            boolean parentFlag = pr == -1 || parentIndex == pr;
            return (entryActionIdSet.contains(ai)) && (r != -1 && parentFlag);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void appendRow(String entryKey, List<Object> rowData) {
        if (isStopUpdateCell(entryKey)) {
            return;
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "appendRow")) {
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);
            }
        }
        Map<String, Object> entryState = _dctControlsStates.get(entryKey);
        if (null != entryState) {
            Map<String, Object> data = (Map<String, Object>) entryState.get("data");
            if (null != data) {
                List<Object> rows = (List<Object>) data.get("rows");
                int seq = (int) rowData.get(1);
                int pageRows = (int) data.get("pagerows");
                int pageIndex = (int) data.get("pageindex");
                boolean isSplitPage = (boolean) data.get("isSplitPage");
                // pageindex is 1-based. Example: pagerows 20, pageindex 2 covers seq 21 to 40; seq
                // 25 replaces slot 25 - 20 - 1 = 4 when the page list already has at least 5 rows,
                // otherwise it is appended. Rows outside the current page are not added to the
                // data but are still cached below.
                if (isSplitPage) {
                    if ((pageIndex - 1) * pageRows < seq && seq <= pageIndex * pageRows) {
                        if (rows.size() >= seq - (pageIndex - 1) * pageRows) {
                            rows.set(seq - (pageIndex - 1) * pageRows - 1, rowData);
                        } else {
                            rows.add(rowData);
                        }
                    }
                } else {
                    rows.add(rowData);
                }
                Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
                entryRows.put(seq - 1, rowData);
                return;
            }
        }
        String methodName = this.getNewRowAutoFocus() ? "appendRows" : "appendRowsNoFocus";
        // Key comparison ignores case and the method name must match exactly, so rows for one
        // entry accumulate in args[0] of a single call.
        CallParameter para = this.getCallParameterFirst(_methodCalls, entryKey, methodName);
        if (para == null) {
            List<Object> rows = new ArrayList<Object>();
            rows.add(rowData);
            CallParameter newPara = new CallParameter();
            newPara.setargs(new Object[]{rows});
            newPara.setkey(entryKey);
            newPara.setmethodname(methodName);
            fillEntryPr(newPara);
            para = newPara;
            _methodCalls.add(para);
        } else {
            List<Object> rows = (List<Object>) para.getargs()[0];
            rows.add(rowData);
        }

        Map<Object, List<Object>> entryRows = getEntryRows(entryKey);

        int seq = (int) rowData.get(1);
        entryRows.put(seq - 1, rowData);
    }

    public final void insertRow(String entryKey, int row, List<Object> rowData) {
        insertRow(entryKey, row, rowData, false);
    }

    @Override
    public final void insertRow(String entryKey, int row, List<Object> rowData, boolean insertBehind) {
        if (isStopUpdateCell(entryKey)) {
            return;
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "insertRow")) {
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addTag("index", String.valueOf(row));
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);
            }
        }
        @SuppressWarnings("unchecked")
        Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
        CallParameter para = this.getCallParameterFirst(_methodCalls, entryKey, "insertRow");
        if (para == null) {
            List<Object> rows = new ArrayList<Object>();
            rows.add(rowData);
            CallParameter newPara = new CallParameter();
            newPara.setargs(new Object[]{row, rows, insertBehind});
            newPara.setkey(entryKey);
            newPara.setmethodname("insertRow");
            fillEntryPr(newPara);
            para = newPara;
            _methodCalls.add(para);
        } else {
            List<Object> rows = (List<Object>) para.getargs()[1];
            rows.add(rowData);
        }

        Object rowKey = rowData.get(0);
        entryRows.put(rowKey, rowData);
    }

    @SuppressWarnings("unchecked")
    public final void updateEntryRowData(String entryKey, int row, List<Object> rowData) {
        if (isStopUpdateCell(entryKey)) {
            return;
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "updateEntryRowData")) {
                span.addTag(SPAN_PARAM_ENTRYKEY, entryKey);
                span.addTag("row", String.valueOf(row));
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);
            }
        }
        Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
        Object rowKey = rowData.get(0);
        entryRows.put(rowKey, rowData);
    }

    /**
     * @see this#deleteRows(String entrykey, int[] rows, int currRowsCount)
     * @param entrykey
     * @param rows
     * @deprecated
     */
    @Deprecated
    public void deleteRows(String entrykey, int[] rows) {
        deleteRows(entrykey, rows, rows.length);
    }

    /**
     * @param entrykey
     * @param rows 整型数组，删除的行序号，从0开始
     * @param currRowsCount 当前分录行数（需要指定单据字段来获取），此参数为了适应分录分页删除行场景。
     */
    @Override
    public void deleteRows(String entrykey, int[] rows, int currRowsCount) {
        // The array is wrapped so the queued call has one argument, the int[] itself.
        this.invokeControlMethod(entrykey, "deleteRows", new Object[]{rows});
        if (isStopSelectRow(entrykey)) {
            return;
        }
        int minIndex = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] < rows[minIndex]) {
                minIndex = i;
            }
        }
        int iFocusIndex = -1;
        if (rows[minIndex] > 0) {
            iFocusIndex = rows[minIndex] - 1;
        } else if (rows[minIndex] == 0 && currRowsCount > 0) {
            iFocusIndex = 0;
        }
        this.invokeControlMethod(entrykey, "selectRows", iFocusIndex);

        this.getEntryState(entrykey).selectRow(iFocusIndex);
        this.getEntryState(entrykey).setFocusRow(iFocusIndex);

        // Flushes every buffer into _actions at once, so the deletion and reselection keep their
        // place and anything recorded afterwards lands in later action entries.
        queueExistsActions();

        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "deleteRows")) {
                span.addTag("entryKey", entrykey);
                span.addLocaleTag("rows", rows);
                span.addLocaleTag("currRowCount", currRowsCount);
            }
        }
    }

    public void focusCell(String entryKey, int rowIndex, String colKey) {
        // setFocus is merged per key and argument count, so only the last two-argument focus for
        // the entry is sent.
        this.invokeControlMethod(entryKey, SET_FOCUS, rowIndex, colKey);
        this.getEntryState(entryKey).setFocusRow(rowIndex);
    }

    @Override
    public void moveUp(String entrykey, int[] rows) {
        AbstractGrid.GridState state = this.getEntryState(entrykey);
        ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
        boolean bAllowMove = true;
        for (int i = 0; i < selRows.size(); i++) {
            if (selRows.get(i) <= 0) {
                bAllowMove = false;
                break;
            }
        }

        if (bAllowMove) {
            this.invokeControlMethod(entrykey, "moveUp", new Object[]{rows});
            state.moveUp();
        }
        this.invokeControlMethod(entrykey, "selectRows", new Object[]{state.getSelectedRows()});
    }

    @Override
    public void moveDown(String entrykey, int[] rows, int rowCount) {
        AbstractGrid.GridState state = this.getEntryState(entrykey);
        ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
        boolean bAllowMove = true;
        for (int i = 0; i < selRows.size(); i++) {
            if (selRows.get(i) >= rowCount - 1) {
                bAllowMove = false;
                break;
            }
        }
        if (bAllowMove) {
            this.invokeControlMethod(entrykey, "moveDown", new Object[]{rows});
            state.moveDown();
        }
        this.invokeControlMethod(entrykey, "selectRows", new Object[]{state.getSelectedRows()});
    }

    @Override
    public void moveBottom(String entrykey, int[] rows, int rowCount) {
        AbstractGrid.GridState state = this.getEntryState(entrykey);
        this.invokeControlMethod(entrykey, "setBottom", new Object[]{rows});
        state.moveBottom(rowCount);
        this.invokeControlMethod(entrykey, "selectRows", new Object[]{state.getSelectedRows()});
    }

    @Override
    public void moveTop(String entrykey, int[] rows, int rowCount) {
        AbstractGrid.GridState state = this.getEntryState(entrykey);
        this.invokeControlMethod(entrykey, "setTop", new Object[]{rows});
        state.moveTop();
        this.invokeControlMethod(entrykey, "selectRows", new Object[]{state.getSelectedRows()});
    }

    /**
     * Looks first in the row cache, where appendRow stores rows under seq - 1. Failing that, it
     * scans the "data" rows of the entry's queued control state for a row whose element 0 equals
     * rowIndex, but only when rowIndex lies inside the list's bounds. Element 0 must be an Integer
     * or null there. Returns null when no row is found.
     */
    private List<Object> getEntryRow(String entrykey, int rowIndex) {
        Map<Object, List<Object>> entryRows = getEntryRows(entrykey);
        List<Object> row = null;
        if ((row = entryRows.get(rowIndex)) != null) {
            return row;
        }

        // 从控件状态的data中查找行数据
        Map<String, Object> entryState = null;
        if ((entryState = _dctControlsStates.get(entrykey)) != null) {
            Object data = entryState.get("data");
            if (data != null) {
                Map<String, Object> objData = (Map<String, Object>) data;
                Object rowData = objData.get("rows");
                if (rowData != null) {
                    List<Object> entryData = (List<Object>) rowData;

                    if (rowIndex >= 0 && rowIndex < entryData.size()) {
                        for (int i = 0; i < entryData.size(); i++) {
                            List<Object> rowObj = entryData.get(i) == null ? null : (List<Object>) entryData.get(i);
                            if (rowObj != null && !rowObj.isEmpty()) {
                                int index = rowObj.get(0) == null ? -1 : (int) rowObj.get(0);
                                if (rowIndex == index) {
                                    return rowObj;
                                }
                            }
                        }
                    } else {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<Object, List<Object>> getEntryRows(String entryKey) {
        HashMap<Object, List<Object>> entryRows = null;

        if (_entryDataRows == null) {
            _entryDataRows = new BosCaseInsensitiveMap();
        }
        if ((entryRows = (HashMap<Object, List<Object>>) _entryDataRows.get(entryKey)) == null) {
            entryRows = new HashMap<>();
            _entryDataRows.put(entryKey, entryRows);
        }
        return entryRows;
    }

    @Override
    public final void invokeControlMethod(String key, String methodName, Object... parameters) {
        this.invokeControlMethodByPr(key, methodName, null, parameters);
    }

    /**
     * An explicit pr is kept; a null pr may be filled from the embedded sub-entry proxy. Merge key
     * example: "grid|setFocus|2". The key has no pr, so merged calls for different parent rows
     * replace each other.
     */
    private void invokeControlMethodByPr(String key, String methodName, Integer pr, Object... parameters) {
        CallParameter newPara = new CallParameter();
        newPara.setargs(parameters);
        newPara.setkey(key);
        newPara.setmethodname(methodName);

        newPara.setPr(pr);

        fillEntryPr(newPara);
        if (isMerge(newPara)) {
            String mergeKey = key + "|" + methodName + "|" + parameters.length;
            _mergeMethodCalls.put(mergeKey, newPara);
        } else {
            _methodCalls.add(newPara);
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "invokeControlMethod")) {
                span.addTag("key", key);
                span.addLocaleTag("methodName", methodName);
                span.addLocaleTag(SPAN_PARAM_PARAMS, parameters);
            }
        }
    }

    /**
     * Only these two method names are collapsed to their last call.
     */
    private boolean isMerge(CallParameter call) {
        String methodname = call.getmethodname();
        return methodname.equals("setSelectedDataInfo") || methodname.equals(SET_FOCUS);
    }

    /**
     * A null pr matches only calls whose own pr is null, so calls stamped with a parent row by
     * fillEntryPr are not removed by this overload. Only pending _methodCalls are searched.
     */
    public final void removeInvokeControlMethod(String key, String methodName) {
        this.removeInvokeControlMethod(key, methodName, null);
    }

    private final void removeInvokeControlMethod(String key, String methodName, Integer pr) {
        List<CallParameter> paras = null;
        if (pr == null) {
            paras = this.getCallParameters(_methodCalls, key, methodName);
        } else {
            paras = this.getCallParameters(_methodCalls, key, methodName, pr);
        }
        for (CallParameter para : paras) {
            _methodCalls.remove(para);
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "removeInvokeControlMethod")) {
                span.addTag("key", key);
                span.addLocaleTag("methodName", methodName);
            }
        }
    }

    /**
     * 移除指定实体的控件行为
     */
    public final void removeInvokeControlMethod(Predicate<ICallParameter> predicate) {
        removeInvokeControlMethod(predicate, false);
    }

    /**
     * 移除指定实体的控件行为
     */
    public final void removeInvokeControlMethod(Predicate<ICallParameter> predicate, boolean alsoRemoveActions) {
        _methodCalls.removeIf(predicate);
        if (alsoRemoveActions) {
            removeInvokeControlMethodInActionsIfExist(predicate);
        }
    }

    /**
     * First call whose key matches ignoring case and whose method name matches exactly, or null.
     */
    private CallParameter getCallParameterFirst(List<CallParameter> calls, String key, String methodName) {
        for (CallParameter para : calls) {
            if (para.getkey().equalsIgnoreCase(key) && para.getmethodname().equals(methodName)) {
                return para;
            }
        }
        return null;
    }

    private List<CallParameter> getCallParameters(List<CallParameter> calls, String key, String methodName) {
        return this.getCallParameters(calls, key, methodName, null);
    }

    /**
     * A call matches when both pr values are null or both are set to the same int; a null pr never
     * matches a set one.
     */
    private List<CallParameter> getCallParameters(List<CallParameter> calls, String key, String methodName, Integer pr) {
        List<CallParameter> ret = new CallParameterCollection();
        for (CallParameter para : calls) {
            if (para.getkey().equalsIgnoreCase(key) && para.getmethodname().equals(methodName)) {
                if ((pr == null && para.getPr() == null
                        || pr != null && para.getPr() != null && pr.intValue() == para.getPr().intValue())) {
                    ret.add(para);
                }
            }
        }
        return ret;
    }

    @Override
    public void setFieldProperty(String key, String property, Object v) {
        getControlState(key).put(property, v);
        if ("st".equals(property)) {
            setControlMetaState(key, "st", v);
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setFieldProperty")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);
            }
        }
    }

    /**
     * Uses row -1, so the property applies to the whole column under the entry's field states. The
     * "st" metadata is stored under the field key alone, without the entry key.
     */
    public void setEntryFieldProperty(String entryKey, String key, String property, Object v) {
        getEntryField(entryKey, key, -1).put(property, v);
        if ("st".equals(property)) {
            setControlMetaState(key, "st", v);
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryFieldProperty")) {
                span.addTag(SPAN_PARAM_ENTRYKEY, entryKey);
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);
            }
        }
    }

    public void setEntryProperty(String key, String property, Object v) {
        getControlState(key).put(property, v);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryProperty")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);
            }
        }
    }

    /**
     * When the row is cached and the grid is an EntryGrid with a data index, the value is written
     * at the field's column in the cached list, which is the same list held by the queued row
     * data, so it is sent with that row. An unknown column is only logged. Otherwise a per-cell
     * field state {"k", "r", "v"} is queued.
     */
    public void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object v) {
        if (isStopUpdateCell(grid.getKey())) {
            return;
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryFieldValue")) {
                span.addTag(SPAN_PARAM_ENTRYKEY, grid.getKey());
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag("row", String.valueOf(rowIndex));
                span.addLocaleTag("val", v);
            }
        }
        List<Object> rowData = getEntryRow(grid.getKey(), rowIndex);
        Map<String, Integer> dataIndex = null;
        if (grid instanceof EntryGrid) {
            dataIndex = ((EntryGrid) grid).getDataIndex();
        }

        if (rowData != null && dataIndex != null) {
            Integer colIndex = dataIndex.get(key);
            if (colIndex != null) {
                rowData.set(colIndex.intValue(), v);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Key:").append(key).append(ResManager.loadKDString("无法找到,dataIndex中Key清单", "ClientViewProxy_0", "bos-form-mvc", new Object[0])).append("[");
                for (String keyStr : dataIndex.keySet()) {
                    sb.append(keyStr).append(",");
                }
                sb.append("]");
                log.info(sb.toString());
            }
        } else {
            // Flushing first means the cell state lands in a fresh "u" entry queued after the
            // instructions already pending, because queueExistsActions empties _dctControlsStates.
            this.queueExistsActions();
            this.getEntryField(grid.getKey(), key, rowIndex).put("v", v);
        }
    }

    /**
     * Blank keys are ignored; the stop lasts across flushes until it is cleared with isStop false.
     */
    public void stopUpdateGridCell(String entryKey, boolean isStop) {
        if (StringUtils.isNotBlank(entryKey)) {
            if (isStop) {
                this.stopUpdateCellEntrys.add(entryKey);
            } else {
                this.stopUpdateCellEntrys.remove(entryKey);
            }
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "stopUpdateGridCell")) {
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addLocaleTag(SPAN_PARAM_PARAMS, isStop);
            }
        }
    }

    private boolean isStopUpdateCell(String entryKey) {
        return this.stopUpdateCellEntrys.contains(entryKey);
    }

    /**
     * Only the "StopUpdateCell" and "StopSelectRow" state names are known; any other name returns
     * false.
     */
    public boolean isState(String entryKey, String state) {
        if ("StopUpdateCell".equals(state)) {
            return this.stopUpdateCellEntrys.contains(entryKey);
        } else if ("StopSelectRow".equals(state)) {
            return this.stopSelectRowEntrys.contains(entryKey);
        }
        return false;
    }

    /**
     * Stopped entries skip the focus and selection step of deleteRows.
     */
    public void stopSelectGridRow(String entryKey, boolean isStop) {
        if (StringUtils.isNotBlank(entryKey)) {
            if (isStop) {
                this.stopSelectRowEntrys.add(entryKey);
            } else {
                this.stopSelectRowEntrys.remove(entryKey);
            }
        }
    }

    private boolean isStopSelectRow(String entryKey) {
        return this.stopSelectRowEntrys.contains(entryKey);
    }

    public void updateCellFmt(String entryGridKey, String fieldKey, int rowIndex) {
        Map<Integer, List<String>> rowsFmtMapping = new HashMap<>(16);
        rowsFmtMapping.put(rowIndex, Collections.singletonList(fieldKey));
        updateCellFmt(entryGridKey, rowsFmtMapping);
    }

    /**
     * Rows whose data is cached are skipped, because that data is sent in full. The rest become
     * [fieldKeys, rowIndex] pairs in one updateCellFmt call; if every row is cached, nothing is
     * queued.
     */
    public void updateCellFmt(String entryGridKey, Map<Integer, List<String>> rowsFmtMapping) {
        if (isStopUpdateCell(entryGridKey)) {
            return;
        }
        // 只对缓存中找不到行数据的行下发格式刷新
        List<Object[]> fmt = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> mapping : rowsFmtMapping.entrySet()) {
            List<Object> rowData = getEntryRow(entryGridKey, mapping.getKey());
            if (rowData == null) {
                fmt.add(new Object[] {mapping.getValue(), mapping.getKey()});
            }
        }

        if (!fmt.isEmpty()) {
            this.invokeControlMethod(entryGridKey, "updateCellFmt", fmt);
        }
    }

    @Override
    public AbstractGrid.GridState getEntryState(String entryKey) {
        Map<String, Object> state = (Map<String, Object>) this.getViewState(entryKey);
        if (state == null) {
            state = new HashMap<String, Object>();
            controlViewStates.put(entryKey, state);
        }
        return new AbstractGrid.GridState(entryKey, state);
    }

    public TreeView.TreeState getTreeState(String treeKey) {
        Map<String, Object> state = (Map<String, Object>) this.getViewState(treeKey);
        if (state == null) {
            state = new HashMap<String, Object>();
            controlViewStates.put(treeKey, state);
        }
        return new TreeView.TreeState(treeKey, state);
    }

    /**
     * An existing state is converted through JSON into a new FilterCondition, so the returned
     * condition is not the stored object. A missing state is replaced by a fresh condition, which
     * is stored and returned as the same object.
     */
    public FilterGrid.FilterGridState getFilterGridState(String filterGridKey) {
        FilterCondition filterCondition = null;
        if (this.getViewState(filterGridKey) != null) {
            String filterConditionString = SerializationUtils.toJsonString(this.getViewState(filterGridKey));
            filterCondition = SerializationUtils.fromJsonString(filterConditionString, FilterCondition.class);
        } else {
            if (null == filterCondition)
                filterCondition = new FilterCondition();
            controlViewStates.put(filterGridKey, filterCondition);
        }

        return new FilterGrid.FilterGridState(filterGridKey, filterCondition);
    }

    /**
     * Reloads from the page cache, dropping view state changes that were not saved.
     */
    public void loadViewStates() {
        this.innerLoadViewStates();
    }

    private void innerLoadViewStates() {
        String states = pageCache.getBigObject("controlstates");
        if (StringUtils.isBlank(states))
            controlViewStates = new BosCaseInsensitiveMap();
        else {
            controlViewStates = SerializationUtils.fromJsonString(states, BosCaseInsensitiveMap.class);
        }
    }

    /**
     * Writes when there is a state to keep, or when a stored copy exists, so an emptied map still
     * overwrites the old copy; when both are empty nothing is written.
     */
    private void saveViewStates() {
        String states = pageCache.getBigObject("controlstates");
        if (StringUtils.isNotBlank(states) || controlViewStates.size() != 0)
            pageCache.putBigObject("controlstates", SerializationUtils.toJsonString(controlViewStates));
    }

    @Override
    public void setNumFmtInfo(String propName, Map<String, Object> info) {
        Map<String, Object> map = new HashMap<>();
        map.put(propName, info);
        this.addAction("setNumFmtInfos", map);
    }

    @Override
    public void setNumFmtInfos(Map<String, Object> infos) {
        this.addAction("setNumFmtInfos", infos);
    }

    @Override
    public void setTimeZone(String propName, Map<String, Object> info) {
        List<Object> para = new ArrayList<>(2);
        para.add(propName);
        para.add(info);
        this.addAction("setTimeZone", para);
    }

    @Override
    public void setTimeZones(Map<String, Object> infos) {
        this.addAction("setTimeZones", infos);
    }

    @Override
    public AbstractGrid.GridState selectRows(String entryKey, int[] selRows, int focusRow) {
        return selectRows(entryKey, selRows, focusRow, null);
    }

    /**
     * Pending selectRows calls with the same pr are removed first, so only the latest selection
     * for that parent row is sent. The grid state is updated and stored back, and the focus goes
     * through the merged one-argument setFocus.
     */
    public AbstractGrid.GridState selectRows(String entryKey, int[] selRows, int focusRow, Integer pr) {
        this.removeInvokeControlMethod(entryKey, "selectRows", pr);
        invokeControlMethodByPr(entryKey, "selectRows", pr, new Object[]{selRows});
        AbstractGrid.GridState entryState = this.getEntryState(entryKey);
        entryState.selectRow(selRows);
        int oldfocusRow = entryState.getFocusRow();
        if (oldfocusRow != focusRow) {
            entryState.setFocusRow(focusRow);
        }
        this.invokeControlMethod(entryKey, SET_FOCUS, focusRow);
        controlViewStates.put(entryKey, entryState.getState());
        return entryState;
    }

    /**
     * 检查action集合中，如果存在"InvokeControlMethod"指令，那么同样需要将其中要移除的行为剔除，否则remove行为无效
     */
    private void removeInvokeControlMethodInActionsIfExist(Predicate<ICallParameter> predicate) {
        if (CollectionUtils.isEmpty(_actions)) {
            return;
        }
        try {
            Iterator<Object> actionIterator = _actions.iterator();
            while (actionIterator.hasNext()) {
                Object action = actionIterator.next();

                if (!(action instanceof Map)) {
                    continue;
                }

                Object actionName = ((Map<?, ?>) action).get("a");
                if (actionName == null || !"InvokeControlMethod".equalsIgnoreCase(actionName.toString())) {
                    continue;
                }

                List<Object> callParameters = (List<Object>) ((Map<?, ?>) action).get("p");
                if (CollectionUtils.isEmpty(callParameters)) {
                    actionIterator.remove();
                    continue;
                }

                callParameters.removeIf(obj -> obj instanceof ICallParameter && predicate.test((ICallParameter) obj));

                if (CollectionUtils.isEmpty(callParameters)) {
                    actionIterator.remove();
                } else {
                    ((Map) action).put("p", callParameters);
                }
            }
        } catch (Exception e) {
            log.error("removeInvokeControlMethodInActionsIfExist,error", e);
        }
    }

    /**
     * Sends only the node ids to the client, while the tree state gets the nodes converted into
     * plain maps through a JSON round trip; the view state is persisted at once.
     */
    public TreeView.TreeState checkNodes(String treeKey, List<TreeNode> nodes) {
        List<String> idList = new ArrayList<>(nodes.size());
        nodes.forEach(node -> {
            idList.add(node.getId());
        });

        this.invokeControlMethod(treeKey, "checkNodes", idList);
        TreeView.TreeState treeState = getTreeState(treeKey);
        treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
        saveViewStates();
        return treeState;
    }

    /**
     * Updates and persists the tree state only; no client call is queued.
     */
    public TreeView.TreeState checkNodesWithoutChild(String treeKey, List<TreeNode> nodes) {
        TreeView.TreeState treeState = getTreeState(treeKey);
        treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
        saveViewStates();
        return treeState;
    }

    public Map<String, Object> getControlMetaState(String key) {
        return controlMetaState.get(key);
    }

    /**
     * A null key is ignored. An empty or missing map for the key is replaced by a new one. Every
     * call serializes the whole metadata map into the page cache, which is why cacheLockState uses
     * the batch variant in loops.
     */
    public void setControlMetaState(String key, String property, Object meta) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setControlMetaState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag("meta", meta);
            }
        }
        if (key == null) {
            return;
        }
        Map<String, Object> stringObjectMap = controlMetaState.get(key);
        if (ObjectUtils.isEmpty(stringObjectMap)) {
            stringObjectMap = new HashMap<>();
        }
        stringObjectMap.put(property, meta);
        controlMetaState.put(key, stringObjectMap);
        pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
    }

    /**
     * Same update as setControlMetaState without writing the page cache; the caller must write
     * controlMetaState once after the batch.
     */
    private void batchSetControlMetaState(String key, String property, Object meta) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "batchSetControlMetaState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag("meta", meta);
            }
        }
        if (key == null) {
            return;
        }
        Map<String, Object> stringObjectMap = controlMetaState.get(key);
        if (ObjectUtils.isEmpty(stringObjectMap)) {
            stringObjectMap = new HashMap<>();
        }
        stringObjectMap.put(property, meta);
        controlMetaState.put(key, stringObjectMap);
    }

    /**
     * Read with plain get, not getBigObject as the view states are; a missing value yields an
     * empty map.
     */
    private void innerLoadControlMetaState() {

        String state = pageCache.get(CONTROLMETASTATE);
        if (state != null) {
            this.controlMetaState = SerializationUtils.fromJsonString(state, Map.class);
        } else {
            this.controlMetaState = new HashMap<>();
        }
    }

    public void loadControlMetaState() {
        this.innerLoadControlMetaState();
    }

    /**
     * 初始化各种ControlViewProxy
     * 
     * @param formView
     */
    private void initControlViewProxy(IFormView formView) {
        ControlViewProxy viewProxy = new EmbedSubEntryViewProxy(this, formView);
        addControlViewProxy(EmbedSubEntryGrid.class, viewProxy);
    }

    /**
     * An explicit pr is kept. Otherwise the current parent row for the call's key is asked from
     * every EmbedSubEntryViewProxy, the last one asked winning; the one-element array only serves
     * as a holder the lambda may write to. When no proxy reports a row, pr stays null.
     */
    private void fillEntryPr(CallParameter callParameter) {
        if (callParameter.getPr() != null) {
            return;
        }
        String key = callParameter.getkey();
        // 读取ControlViewProxy中的pr
        Integer[] currentEntryPr = new Integer[1];
        controlViewProxy.values().forEach(o -> {
            if (o instanceof EmbedSubEntryViewProxy) {
                currentEntryPr[0] = ((EmbedSubEntryViewProxy) o).getCurrentEntryPr(key);
            }
        });
        if (currentEntryPr[0] != null) {
            callParameter.setPr(currentEntryPr[0]);
        }
    }

    /**
     * Replaces any proxy already registered for the class.
     */
    void addControlViewProxy(Class<?> clazz, ControlViewProxy ctlViewProxy) {
        controlViewProxy.put(clazz, ctlViewProxy);
    }

    /**
     * The cast is unchecked, so a wrong type argument fails only where the caller uses the result.
     */
    public <T> T getControlViewProxy(Class<?> clazz) {
        return (T)controlViewProxy.get(clazz);
    }

    /**
     * Mirrors lock-related instructions into controlMetaState: status actions under key "status";
     * setEnable, whose map must hold a String[] "keys" and a Boolean "enable", with one cache
     * write after the batch; updateControlMetadata, a list of field key and a HashMap whose "l" is
     * copied; and setColProp calls with at least three arguments (key, property, value). Any
     * exception, such as a failed cast from an unexpected parameter shape, is swallowed so it
     * never stops the action from being queued.
     */
    private void cacheLockState(String actionName, Object param) {
        try {
            switch (actionName) {
                case "setFormStatus":
                case "setBillStatus":
                    // 单据状态默认的控件KEY为status
                    setControlMetaState("status", "status", param);
                    break;
                case "setEnable":
                    Map<String, Object> paramMap = (Map<String, Object>)param;
                    String[] keys = (String[])paramMap.get("keys");
                    Boolean enable = (Boolean)paramMap.get("enable");
                    for (String key : keys) {
                        batchSetControlMetaState(key, "lockControl", enable);
                    }
                    pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
                    break;
                case "updateControlMetadata":
                    if (param instanceof List) {
                        List<Object> paramList = (List<Object>)param;
                        String fieldKey = (String)paramList.get(0);
                        Object paramListItem = paramList.get(1);
                        if (paramListItem instanceof HashMap) {
                            HashMap<String, Object> paramItemMap = (HashMap<String, Object>)paramListItem;
                            if (paramItemMap.containsKey("l")) {
                                Integer lockValue = (Integer)paramItemMap.get("l");
                                setControlMetaState(fieldKey, "l", lockValue);
                            }
                        }
                    }

                    break;
                case "setColProp":
                case "InvokeControlMethod":
                    if (param instanceof List) {
                        List<Object> paramList = (List<Object>)param;
                        for (Object listItem : paramList) {
                            if (listItem instanceof CallParameter) {
                                CallParameter callParameter = (CallParameter)listItem;
                                if ("setColProp".equals(callParameter.getmethodname())) {
                                    Object[] args = callParameter.getargs();
                                    if (args == null || args.length < 3) {
                                        continue;
                                    }
                                    setControlMetaState(String.valueOf(args[0]), String.valueOf(args[1]), args[2]);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // 缓存控件元数据状态失败时忽略异常
        }
    }

    public void addLazySummaryGrid(String gridKey) {
        lazySummaryGrid.add(gridKey);
    }

    @Override
    public Set<String> getLazySummaryGrid() {
        return lazySummaryGrid;
    }

    // 向客户端local storage中设置值
    public void setClientLocalStorage(String key, String value) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put(key, value);
        addAction("setLocalStorage", param);
    }

    /**
     * Queues addClientCallBack with {"name": callbackid, "action": {"_LocalStorage_":
     * {"actonName": "getLocalStorage", "actonArg": key}}}.
     */
    public void getClientLocalStorage(String key, String callbackid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("name", callbackid);
        HashMap<String, Object> actions = new HashMap<String, Object>(16);
        HashMap<String, Object> action = new HashMap<String, Object>();
        action.put(ClientViewProxy.ACTON_NAME, "getLocalStorage");
        action.put(ClientViewProxy.ACTON_ARG, key);
        actions.put("_LocalStorage_", action);
        param.put(ClientViewProxy.ACTION, actions);
        this.addAction("addClientCallBack", param);
    }

    public void getClientLocalStorage(String key) {
        getClientLocalStorage(key, key);
    }

    /**
     * 发送系统通知
     *
     * @param param
     */
    public void addNotificationMsg(Map<String, Object> param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        int paraHashcode = param.toString().hashCode();
        String uniqueKey = (paraHashcode ^ (paraHashcode >>> 16)) + "-"
                + param.getOrDefault("content", "").toString().length();
        if (this.noRepeatNotifications.add(uniqueKey)) {
            this.addAction("ShowNotificationMsg", param);
        }
    }

    /**
     * value must be a map with "o", "k", "r" and a non-null boolean "mi". Grouped per key, then
     * policy, then field entries {"k", "mi", "r"}. Unlike setLockState, the flag is stored as
     * given, and a row is taken out of the entry with the opposite flag, which is dropped when its
     * rows run out. Example: row 2 set true, then false, leaves only {mi false, r {2}}.
     */
    public void setMustInputState(String key, Object value) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setMustInputState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);
            }
        }
        String policy = (String) ((Map<Object, Object>) value).get("o");
        String k = (String) ((Map<Object, Object>) value).get("k");
        Integer r = (Integer) ((Map<Object, Object>) value).get("r");
        boolean mi = (boolean) ((Map<Object, Object>) value).get("mi");
        Map<String, Object> policyMap = null;
        CallParameter para = null;
        for (CallParameter cp : this.mustInputStates) {
            if (key.equals(cp.getkey())) {
                para = cp;
                break;
            }
        }
        if (para == null) {
            para = new CallParameter();
            List<Map<String, Object>> args = new ArrayList<>();
            para.setargs(new Object[] {args});
            para.setkey(key);
            para.setmethodname("setMustInput");
            fillEntryPr(para);
            this.mustInputStates.add(para);
        }
        List<Map<String, Object>> mustInputStates = (List<Map<String, Object>>) para.getargs()[0];
        for (Map<String, Object> p : mustInputStates) {
            if (p.get("o").equals(policy)) {
                policyMap = p;
                break;
            }
        }
        if (policyMap == null) {
            policyMap = new HashMap<>();
            policyMap.put("o", policy);
            policyMap.put("v", new ArrayList<>());
            mustInputStates.add(policyMap);
        }
        List<Map<String, Object>> mustInputMap = (List<Map<String, Object>>) policyMap.get("v");
        Map<String, Object> fieldMap = null;
        Map<String, Object> oppositeFieldMap = null;
        for (Map<String, Object> map : mustInputMap) {
            if (StringUtils.equals((String) map.get("k"), k)) {
                if ((boolean) map.get("mi") == mi) {
                    fieldMap = map;
                } else {
                    oppositeFieldMap = map;
                }
            }
        }
        if (oppositeFieldMap != null) {
            Set<Integer> oppositeRows = (Set<Integer>) oppositeFieldMap.get("r");
            if (oppositeRows != null) {
                oppositeRows.remove(r);
            }
            if (oppositeRows == null || oppositeRows.isEmpty()) {
                mustInputMap.remove(oppositeFieldMap);
            }
        }
        if (fieldMap == null) {
            fieldMap = new HashMap<>();
            fieldMap.put("k", k);
            fieldMap.put("mi", mi);
            fieldMap.put("r", new HashSet<Integer>());
            mustInputMap.add(fieldMap);
        }
        Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
        if (rows == null) {
            rows = new HashSet<>();
            fieldMap.put("r", rows);
        }
        rows.add(r);

    }

    /**
     * Public way to move pending buffers into _actions without draining them.
     */
    public void queueActions() {
        queueExistsActions();
    }

    /**
     * The limit is read lazily: 0 means not read yet, so a setting of 0 is read again on every
     * call, and -1 disables the check. Below the limit nothing happens; at or above it the
     * exception is traced, passed with the page cache to CatchCustomErrorHandler, logged, and the
     * count including the new action is given to CapacityLimiter. Example: with a limit of 100 and
     * 100 actions queued, the 101st triggers it.
     */
    private void limitRuleActionsCount(String ruleActionId, int index, int parentIndex) {
        if (ruleActionLimitCount == 0) {
            ruleActionLimitCount = RateLimiterConfiguration.get().getRuleActionLimitCount();
        }
        if (ruleActionLimitCount == -1) {
            return;
        }
        if (_ruleActions == null || _ruleActions.size() < ruleActionLimitCount) {
            return;
        }
        KDException e = new KDException(CatchCustomErrorHandler.createErrorCode("bos.ruleaction.exceedlimitcount"), new Object[0]);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "limitRuleActionsCount")) {
                span.addTag("ai", ruleActionId);
                span.addTag("r", String.valueOf(index));
                span.addTag("pr", String.valueOf(parentIndex));
                span.throwException(e);
            }
        }
        // 注意！这里页面单据可能被锁死
        if (pageCache != null) {
            CatchCustomErrorHandler.isCustomErrorAndLockPage(pageCache, e);
        }
        log.error("limitRuleActions errror：", e);
        CapacityScene scene =
                new CapacityScene("clientview.ruleaction.limitcount", ResManager.loadKDString("界面规则指令限流", "ClientViewProxy_1", "bos-form-mvc", new Object[0]),
                        ruleActionLimitCount, true, true, true);
        CapacityLimiter.limit(scene, _ruleActions.size() + 1, "");
    }

    /**
     * 初始化所有实体的界面规则
     *
     * @param formView
     */
    private void initAllEntityRules(IFormView formView) {
        if (formView == null || formView.getFormShowParameter() == null
                || formView.getFormShowParameter().getFormConfig() == null
                || formView.getFormShowParameter().getFormConfig().getRuleCount() <= 0) {
            return;
        }
        Map<String, List<AbstractRule>> allEntityRules =
                FormMetadataCache.getAllEntityRules(formView.getFormShowParameter().getFormId());
        if (allEntityRules == null || allEntityRules.size() == 0) {
            return;
        }
        for (Map.Entry<String, List<AbstractRule>> entry : allEntityRules.entrySet()) {
            List<AbstractRule> allEntityRulesSet = entry.getValue();

            if (allEntityRulesSet == null || allEntityRulesSet.size() == 0) {
                continue;
            }

            Set<String> entryActionIdSet = new HashSet<>(16);
            for (AbstractRule abstractRule : allEntityRulesSet) {
                if (abstractRule instanceof BR) {
                    String ruleType = ((BR) abstractRule).getRuleType();
                    boolean enabled = abstractRule.isEnabled();
                    if (!RuleType.KFlowRule.name().equals(ruleType) && enabled) {
                        entryActionIdSet.addAll(getEntryRuleActionIdSet(abstractRule.getFalseActions()));
                        entryActionIdSet.addAll(getEntryRuleActionIdSet(abstractRule.getTrueActions()));
                    }
                }
            }
            if (entryActionIdSet != null && entryActionIdSet.size() > 0) {
                allActionRuleSet.put(entry.getKey(), entryActionIdSet);
            }
        }
    }

    /**
     * Null or empty action lists give an empty set; actions whose "actionId" is missing or empty
     * are skipped, and a present id must be a String.
     */
    private Set<String> getEntryRuleActionIdSet(List<Map<String, Object>> actions) {
        if (actions != null && actions.size() > 0) {
            Set<String> actionIdSet = new HashSet<>(16);
            for (Map<String, Object> action : actions) {
                String ac = action.get("actionId") == null ? "" : (String) action.get("actionId");
                if (StringUtils.isNotEmpty(ac)) {
                    actionIdSet.add(ac);
                }
            }
            return actionIdSet;
        } else {
            return new HashSet<>(0);
        }
    }

}
