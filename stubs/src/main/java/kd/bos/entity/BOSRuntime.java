// Stand-in for the host platform's runtime facts: this host is not a BOS cloud.
package kd.bos.entity;

public class BOSRuntime {
	public static boolean isBOSCloud(String cloudId) {
		return false;
	}
}
