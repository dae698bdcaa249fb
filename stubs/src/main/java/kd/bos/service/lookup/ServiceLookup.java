// Stand-in for the host platform's service-app lookup: every app serves itself in this host.
package kd.bos.service.lookup;

public class ServiceLookup {
	public static String getServiceAppId(String appId) {
		return appId;
	}
}
