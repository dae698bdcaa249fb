// Stand-in for the host platform's public list parameters; the demo data sets none, so defaults apply.
package kd.bos.filter;

import java.util.HashMap;

public class ListSysPublicParameter {
	public static Object loadCustom(String key) {
		return new HashMap<String, String>();
	}
}
