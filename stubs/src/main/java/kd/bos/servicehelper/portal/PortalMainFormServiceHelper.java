// Stand-in for the host platform's portal forms; the demo host has no portal, so no form id matches.
package kd.bos.servicehelper.portal;

public class PortalMainFormServiceHelper {
	public static String getNewPortalForm() {
		return "";
	}

	public static String getOldPortalForm() {
		return "";
	}
}
