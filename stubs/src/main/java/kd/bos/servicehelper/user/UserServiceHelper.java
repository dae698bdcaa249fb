// Stand-in for the host platform's user service; the demo users have no themes.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

public class UserServiceHelper {
	public static Map<String, Object> getUserThemeNumAndVer(Long userId) {
		return new HashMap<>();
	}

	public static Map<String, Object> getUserThemeNumAndVerNew(Long userId) {
		return new HashMap<>();
	}
}
