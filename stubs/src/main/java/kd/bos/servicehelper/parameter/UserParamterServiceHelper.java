// Stand-in for the host platform's per-user parameters; the demo users set none.
package kd.bos.servicehelper.parameter;

public class UserParamterServiceHelper {
	public static Object getListOption(Long userId, String formId, String listOption, String key) {
		return null;
	}
}
