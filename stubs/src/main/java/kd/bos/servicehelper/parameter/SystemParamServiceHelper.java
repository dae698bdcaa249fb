// Stand-in for the host platform's system parameters; the demo content sets no app or custom parameters.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.param.FormConfigParam;

public class SystemParamServiceHelper {
	public static FormConfigParam getConfig() {
		return new FormConfigParam();
	}

	public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
		return new HashMap<>();
	}

	public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
		return new HashMap<>();
	}

	public static Boolean isViewBill(String entityNumber) {
		return Boolean.FALSE;
	}
}
