// Stand-in for the host platform's developer-portal options; this host sets none.
package kd.bos.servicehelper.util;

public class DevportalCommonUtil {
	public static Object option(String key) {
		return null;
	}
}
