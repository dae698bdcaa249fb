// Stand-in for the host platform's gray-release strategy; this host has no gray app groups.
package kd.bos.framework.gray;

import java.util.HashMap;
import java.util.Map;

public class GrayStrategy {
	public static Map<String, String> getUserAppGroup(String userId, String accountId) {
		return new HashMap<>();
	}
}
