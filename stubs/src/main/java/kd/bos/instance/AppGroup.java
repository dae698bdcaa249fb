// Stand-in for the host platform's app groups; this host is no gray node.
package kd.bos.instance;

public class AppGroup {
	public static boolean isCurrentGrayNode(String appId) {
		return false;
	}
}
