// Stand-in for the host platform's per-user settings, kept in the host's in-process store.
package kd.bos.servicehelper.user;

import kd.bos.standin.HostStore;

public class UserConfigServiceHelper {
	public static String getSetting(long userId, String key) {
		Object value = HostStore.get("userconfig", userId + "." + key);
		return value == null ? null : value.toString();
	}

	public static void setSetting(long userId, String key, String value) {
		HostStore.put("userconfig", userId + "." + key, value, 0);
	}
}
