// Stand-in for the host platform's core permission service.
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public interface ICorePermissionService {
	List<String> getAllCheckPermAppIds(String formNumber);

	Set<String> getMulBdPropKeysByHasSetDataRule(Long userId, String appId, String formNumber,
			Map<String, Object> customParams);

	QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);
}
