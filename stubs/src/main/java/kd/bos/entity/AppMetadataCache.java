// Stand-in for the host platform's app metadata cache, read from demo/apps.json (app number to app id); the demo apps have no menus.
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.DemoData;

public class AppMetadataCache {
	/** The app with this id or number, or null when the host has no such app. */
	@SuppressWarnings("unchecked")
	public static AppInfo getAppInfo(String appIdOrNumber) {
		Map<String, Object> apps = (Map<String, Object>) DemoData.json("apps.json");
		if (apps != null && appIdOrNumber != null) {
			for (Map.Entry<String, Object> app : apps.entrySet()) {
				if (appIdOrNumber.equals(app.getKey()) || appIdOrNumber.equals(String.valueOf(app.getValue()))) {
					AppInfo info = new AppInfo();
					info.setId(String.valueOf(app.getValue()));
					info.setAppId(app.getKey());
					return info;
				}
			}
		}
		return null;
	}

	public static Map<String, List<AppMenuInfo>> getAllAppMenus() {
		return new HashMap<>();
	}

	public static Object getProvider() {
		return null;
	}
}
