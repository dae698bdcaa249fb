// The host's demo users and their rights, from demo/users.json: a user holds every right it is not denied.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DemoUsers {
	@SuppressWarnings("unchecked")
	public static boolean hasRight(long userId, String entityNum, String permItemId) {
		Map<String, Object> users = (Map<String, Object>) DemoData.json("users.json");
		Map<String, Object> user = users == null ? null : (Map<String, Object>) users.get(String.valueOf(userId));
		if (user == null) {
			return false;
		}
		List<String> denied = (List<String>) user.get("denied");
		return denied == null || !denied.contains(entityNum + "/" + permItemId);
	}

	/** Whether the user is one of the demo users. */
	@SuppressWarnings("unchecked")
	public static boolean known(long userId) {
		Map<String, Object> users = (Map<String, Object>) DemoData.json("users.json");
		return users != null && users.containsKey(String.valueOf(userId));
	}

	/** The fields of the entity the user may not see: "hiddenFields" of the user, by entity. */
	@SuppressWarnings("unchecked")
	public static List<String> hiddenFields(long userId, String entityNum) {
		Map<String, Object> users = (Map<String, Object>) DemoData.json("users.json");
		Map<String, Object> user = users == null ? null : (Map<String, Object>) users.get(String.valueOf(userId));
		Map<String, List<String>> hidden = user == null ? null : (Map<String, List<String>>) user.get("hiddenFields");
		return hidden == null || hidden.get(entityNum) == null ? new ArrayList<>() : hidden.get(entityNum);
	}
}
