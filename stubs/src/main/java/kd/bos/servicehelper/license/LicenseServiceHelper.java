// Stand-in for the host platform's licence service; the demo host licenses every app without limits or a
// licence type.
package kd.bos.servicehelper.license;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class LicenseServiceHelper {
	public static void checkLicenseRight(FormShowParameter showParameter, Map<String, Object> config) {
	}

	public static String getLicenseType() {
		return null;
	}

	public static boolean checkEntityMaxData(String entityNumber) {
		return false;
	}
}
