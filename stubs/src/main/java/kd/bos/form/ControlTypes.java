// Stand-in for the host platform's control type registry: controls read back from JSON.
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ControlTypes {
	private static final String[] PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.", "kd.bos.list."};

	/** A control from JSON whose "_Type_" names its class (simple names are looked up in the control packages). */
	public static Object fromJsonString(String text) {
		JSONObject json = JSON.parseObject(text);
		String type = json.getString("_Type_");
		for (String prefix : type.contains(".") ? new String[] {""} : PACKAGES) {
			try {
				return json.toJavaObject(Class.forName(prefix + type));
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new IllegalArgumentException("Unknown control type " + type);
	}
}
