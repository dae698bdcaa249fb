// Stand-in for the host platform's developer-environment checks; this host is no OEM environment.
package kd.bos.servicehelper.devportal;

public class DevVerifyServiceHelper {
	public static boolean isOEMEnv() {
		return false;
	}
}
