// The host's permission service: rights come from demo/users.json and the permission items of demo/meta;
// the demo content defines no data rules, dimensions or field rules.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;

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
		return DemoUsers.known(userId);
	}

	@Override
	public Map<Object, CheckDimObjParam> getPkCheckDimObjParamMap(String entityNumber, Set<Object> pkIds) {
		return new HashMap<>();
	}

	@Override
	public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber,
			String permItemId, List<CheckDimObjParam> params) {
		return DemoUsers.hasRight(userId, entityNumber, permItemId) ? new ArrayList<>() : new ArrayList<>(params);
	}

	@Override
	public QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey,
			StringBuilder notMatchTips) {
		return null;
	}

	@Override
	public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
		return null;
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber) {
		return new FieldControlRules();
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
