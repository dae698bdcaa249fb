// Stand-in for the host platform's permission service.
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.CheckDimObjParam;

public interface PermissionService {
	Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber);

	boolean matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters);

	Map<Object, CheckDimObjParam> getPkCheckDimObjParamMap(String entityNumber, Set<Object> pkIds);

	List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber, String permItemId,
			List<CheckDimObjParam> params);

	QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey, StringBuilder notMatchTips);

	QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);

	FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber);
}
