// Stand-in for the host platform's environment type; this host is a development environment.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {
	public static boolean isProductEnvIgnoreKingDeeIsv() {
		return false;
	}
}
