// Stand-in for the host platform's bill layout switches: this host uses neither bill-type layouts nor layout schemes.
package kd.bos.entity;

public class LayoutControlInfo {
	public static boolean isBillTypeLayout() {
		return false;
	}

	public static boolean isPriorityByLayoutSchemeAndBillType() {
		return false;
	}

	public static boolean isOutLog() {
		return false;
	}
}
