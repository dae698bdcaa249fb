// Stand-in for the host platform's tenant properties: this host has one tenant, read from system properties.
package kd.bos.session;

public class SystemPropertyUtils {
	public static String getProptyByTenant(String key, String tenantId) {
		return System.getProperty(key);
	}
}
