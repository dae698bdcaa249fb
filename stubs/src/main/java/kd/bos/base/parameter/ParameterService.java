// Stand-in for the host platform's portal parameters; this host has no new portal.
package kd.bos.base.parameter;

public class ParameterService {
	public static boolean isSupportNewPortal() {
		return false;
	}
}
