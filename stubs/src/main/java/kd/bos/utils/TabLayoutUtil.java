// Stand-in for the host platform's tab-layout switch; this host has no tab layouts.
package kd.bos.utils;

public class TabLayoutUtil {
	public static boolean enable() {
		return false;
	}
}
