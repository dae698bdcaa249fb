// Stand-in for the host platform's show-form helper.
package kd.bos.form;

import kd.bos.dataentity.utils.StringUtils;

public class ShowFormHelper {
	/** The app a page belongs to: its check-right app, else its app, else the form's business app. */
	public static String getBizAppId(FormShowParameter parameter) {
		String appId = parameter.getCheckRightAppId();
		if (StringUtils.isBlank(appId)) {
			appId = parameter.getAppId();
		}
		if (StringUtils.isBlank(appId) && parameter.getFormConfig() != null) {
			appId = parameter.getFormConfig().getBizAppNumber();
		}
		return appId;
	}
}
