// Stand-in for the host platform's bill layout switches: this host has no layout schemes, so a bill falls back to its
// bill type's field controls (the "layout scheme, then bill type" mode).
package kd.bos.entity;

public class LayoutControlInfo {
	public static boolean isBillTypeLayout() {
		return false;
	}

	public static boolean isPriorityByLayoutSchemeAndBillType() {
		return true;
	}

	public static boolean isOutLog() {
		return false;
	}
}
