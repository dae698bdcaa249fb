// Stand-in for the host platform's permission service: rights come from demo/users.json.
package kd.bos.servicehelper.permission;

import kd.bos.standin.DemoUsers;

public class PermissionServiceHelper {
	public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
		return DemoUsers.hasRight(userId, entityNum, permItemId);
	}
}
