// Stand-in for the host platform's system parameters, read from the host's demo data.
package kd.bos.param;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.param.constant.UserParaType;

import kd.bos.standin.DemoData;

public class ParameterReader {
	@SuppressWarnings("unchecked")
	public static Map<String, Object> loadPublicParameterFromCache() {
		return (Map<String, Object>) DemoData.json("params/public.json");
	}

	/** The user's own option values for a form's control; the demo users keep none. */
	public static DynamicObject getUserOptionParameter(long userId, String formId, String optionTemplate, UserParaType type,
			String controlKey) {
		return null;
	}
}
