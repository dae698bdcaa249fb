// Stand-in for the host platform's licence service: this host holds no licence, so every licence check refuses.
package kd.bos.servicehelper.license;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class LicenseServiceHelper {
	/** Refuses the page: the config is cancelled with the licence message. */
	public static void checkLicenseRight(FormShowParameter showParameter, Map<String, Object> config) {
		config.put("cancel", Boolean.TRUE);
		config.put("errorCode", 403);
		config.put("cancelMessage", "No licence for " + showParameter.getFormId() + ".");
	}

	public static String getLicenseType() {
		return null;
	}

	/** The entity's licensed data limit counts as reached. */
	public static boolean checkEntityMaxData(String entityNumber) {
		return true;
	}
}
