// Stand-in for the host platform's service-app lookup: every app serves itself in this host.
package kd.bos.service.lookup;

public class ServiceLookup {
	public static String getServiceAppId(String appId) {
		return appId;
	}

	/** Every app runs in this one process: no app is deployed apart. */
	public static boolean hasDeployedAppId(String appId) {
		return false;
	}
}
