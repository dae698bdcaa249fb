// The host's permission service: rights come from demo/users.json and the permission items of demo/meta;
// fields hidden from a user come from its "hiddenFields" there; the demo content defines no data rules or dimensions.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

public class HostPermissionService implements PermissionService, ICorePermissionService {
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber) {
		Map<String, Boolean> result = new HashMap<>();
		Map<String, Object> meta = DemoData.meta(entityNumber);
		Map<String, Object> permission = meta == null ? null : (Map<String, Object>) meta.get("permission");
		if (permission != null && permission.get("items") != null) {
			for (Object item : (List<Object>) permission.get("items")) {
				result.put(item.toString(), DemoUsers.hasRight(userId, entityNumber, item.toString()));
			}
		}
		return result;
	}

	@Override
	public boolean matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters) {
		// Any demo user matches every data rule, and an unknown user matches none. filters and
		// permItemId are ignored.
		return DemoUsers.known(userId);
	}

	@Override
	public Map<Object, CheckDimObjParam> getPkCheckDimObjParamMap(String entityNumber, Set<Object> pkIds) {
		return new HashMap<>();
	}

	@Override
	public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber,
			String permItemId, List<CheckDimObjParam> params) {
		// Decides for the whole batch at once: an empty list when the user holds the right,
		// otherwise a copy of every param. The params' contents are never read.
		return DemoUsers.hasRight(userId, entityNumber, permItemId) ? new ArrayList<>() : new ArrayList<>(params);
	}

	@Override
	public QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey,
			StringBuilder notMatchTips) {
		// There are no operation rules, org data permission or basedata rules here: each of these
		// three methods returns null rather than a filter.
		return null;
	}

	@Override
	public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
		return null;
	}

	@Override
	public QFilter getDataRuleForBdProp(long userId, String appId, MainEntityType billType, String propKey,
			String permItemId, List<Long> useOrgIds, Map<String, Object> customParams) {
		return null;
	}

	/** The demo content has no data rules: a user without the view right on the entity sees no rows. */
	@Override
	public List<QFilter> getPermAndBdCtrlFilter(String appId, String entityNumber, Map<String, Object> customParams) {
		List<QFilter> filters = new ArrayList<>();
		if (!DemoUsers.hasRight(RequestContext.get().getCurrUserId(), entityNumber, "47150e89000000ac")) {
			filters.add(new QFilter("1", "!=", 1));
		}
		return filters;
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber) {
		FieldControlRules rules = new FieldControlRules();
		rules.getCanNotReadFields().addAll(DemoUsers.hiddenFields(userId, entityNumber));
		return rules;
	}

	/** Every record of the request gets the rules' unreadable fields, keyed by its primary key as text. */
	@Override
	public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		Map<String, FieldControlRule> rules = new HashMap<>();
		for (DynamicObject row : req.getData()) {
			FieldControlRule rule = new FieldControlRule();
			rule.getCanNotReadFields().addAll(req.getFieldControlRules().getCanNotReadFields());
			rules.put(String.valueOf(row.getPkValue()), rule);
		}
		return new PermRes<>(rules);
	}

	@Override
	public List<String> getAllCheckPermAppIds(String formNumber) {
		return new ArrayList<>();
	}

	@Override
	public Set<String> getMulBdPropKeysByHasSetDataRule(Long userId, String appId, String formNumber,
			Map<String, Object> customParams) {
		return new HashSet<>();
	}
}
