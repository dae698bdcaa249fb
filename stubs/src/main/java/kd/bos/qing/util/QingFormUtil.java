// Stand-in for the host platform's helpers for analysis (Qing) page URLs.
package kd.bos.qing.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class QingFormUtil {
	public static String getQingURL(String path) {
		return path;
	}

	public static String appendParamToUrl(String url, String name, String value) {
		String encoded = value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
		return url + (url.contains("?") ? "&" : "?") + name + "=" + encoded;
	}
}
