// Stand-in for the host platform's permission service.
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

public interface PermissionService {
	Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber);

	boolean matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters);

	Map<Object, CheckDimObjParam> getPkCheckDimObjParamMap(String entityNumber, Set<Object> pkIds);

	List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber, String permItemId,
			List<CheckDimObjParam> params);

	QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey, StringBuilder notMatchTips);

	QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);

	FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber);

	QFilter getDataRuleForBdProp(long userId, String appId, MainEntityType billType, String propKey, String permItemId,
			List<Long> useOrgIds, Map<String, Object> customParams);

	List<QFilter> getPermAndBdCtrlFilter(String appId, String entityNumber, Map<String, Object> customParams);

	PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req);
}
