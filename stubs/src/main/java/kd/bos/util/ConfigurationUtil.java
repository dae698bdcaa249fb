// Stand-in for the host platform's configuration watch; the host's configuration does not change at run time.
package kd.bos.util;

public class ConfigurationUtil {
	public static void observeChange(String key, ConfigurationChangeListener listener) {
	}
}
