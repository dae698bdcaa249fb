// Stand-in for the host platform's permission service: rights come from demo/users.json.
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.standin.DemoUsers;

public class PermissionServiceHelper {
	/**
	 * Ignores appId here, and checkApp in checkMultiPermItemInfos. The answer rests only on the
	 * user's "denied" list in demo/users.json.
	 */
	public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
		return DemoUsers.hasRight(userId, entityNum, permItemId);
	}

	public static Map<String, Boolean> checkMultiPermItemInfos(long userId, String entityNum, Set<String> permItemIds,
			boolean checkApp) {
		Map<String, Boolean> result = new HashMap<>();
		for (String item : permItemIds) {
			result.put(item, DemoUsers.hasRight(userId, entityNum, item));
		}
		return result;
	}

	/** Every record gets the rules' unreadable fields, keyed by its primary key as text. */
	public static PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		Map<String, FieldControlRule> rules = new HashMap<>();
		for (DynamicObject row : req.getFieldControlRules() == null ? new DynamicObjectCollection() : req.getData()) {
			FieldControlRule rule = new FieldControlRule();
			rule.getCanNotReadFields().addAll(req.getFieldControlRules().getCanNotReadFields());
			rules.put(String.valueOf(row.getPkValue()), rule);
		}
		return new PermRes<>(rules);
	}
}
