// Stand-in for the host platform's list of installed extension packages; this host installs none.
package kd.bos.consts;

public class BOSExtPackage {
	public static String[] getExtPackageNumbers() {
		return new String[0];
	}
}
