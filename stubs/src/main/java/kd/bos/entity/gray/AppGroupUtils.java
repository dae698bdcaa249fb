// Stand-in for the host platform's gray (canary) app-group helpers: this host has no gray groups.
package kd.bos.entity.gray;

public class AppGroupUtils {
	public static boolean isGrayGroup() {
		return false;
	}

	public static boolean isOutLog() {
		return false;
	}

	public static boolean isGrayApp(long userId, String appId) {
		return false;
	}
}
