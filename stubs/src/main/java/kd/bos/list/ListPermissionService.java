// Stand-in for the host platform's field-permission checks of a list.
package kd.bos.list;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.standin.DemoUsers;

public class ListPermissionService {
	/** The filter fields the user may not view make the check fail. */
	public static CheckFilterPermissionResult checkFilterPermission(List<String> selectFields, String appId,
			IDataEntityType entityType, Long orgId) {
		CheckFilterPermissionResult result = new CheckFilterPermissionResult();
		if (selectFields != null && entityType != null) {
			Set<String> canNotRead = getCanNotReadFields(appId, entityType.getName(), orgId);
			for (String field : selectFields) {
				if (canNotRead.contains(field)) {
					result.getHasNotFieldPermissionFields().add(field);
				}
			}
		}
		result.setHasFieldPermission(result.getHasNotFieldPermissionFields().isEmpty());
		return result;
	}

	/** The fields of the entity the current user may not view: the user's "hiddenFields" in the demo users. */
	public static Set<String> getCanNotReadFields(String appId, String entityId, Long orgId) {
		return new HashSet<>(DemoUsers.hiddenFields(RequestContext.get().getCurrUserId(), entityId));
	}
}
