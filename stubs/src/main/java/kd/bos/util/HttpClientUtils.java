// Stand-in for the host platform's HTTP client; this host fetches nothing.
package kd.bos.util;

public class HttpClientUtils {
	public static String get(String url) {
		return null;
	}
}
