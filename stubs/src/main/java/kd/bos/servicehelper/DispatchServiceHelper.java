// Stand-in for the host platform's cross-app service call: every app runs in this process, so the call goes
// straight to the host service registered under the name.
package kd.bos.servicehelper;

import kd.bos.standin.HostServiceRegistry;

public class DispatchServiceHelper {
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
		return HostServiceRegistry.invoke(serviceName, methodName, args);
	}
}
