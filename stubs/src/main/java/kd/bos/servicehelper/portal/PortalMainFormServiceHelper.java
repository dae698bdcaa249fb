// Stand-in for the host platform's portal forms: the demo host's portal is demo_portal; it has no old portal.
package kd.bos.servicehelper.portal;

public class PortalMainFormServiceHelper {
	public static String getNewPortalForm() {
		return "demo_portal";
	}

	public static String getOldPortalForm() {
		return "";
	}
}
