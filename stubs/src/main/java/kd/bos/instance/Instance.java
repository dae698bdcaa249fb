// Stand-in for the host platform's node description: this host is one unnamed node.
package kd.bos.instance;

public class Instance {
	public static String getClusterName() {
		return "";
	}
}
