// Stand-in for the host platform's resource texts: the default text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 || text == null ? text : String.format(text, args);
	}

	public static String getKDString(String key, String project, Object... args) {
		return key;
	}
}
