// Stand-in for the host platform's permission service: rights come from demo/users.json.
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.standin.DemoUsers;

public class PermissionServiceHelper {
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
}
