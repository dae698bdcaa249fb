// Stand-in for the host platform's business-app service, read from demo/apps.json (app number to id).
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.standin.DemoData;

public class BizAppServiceHelp {
	@SuppressWarnings("unchecked")
	public static String getAppIdByAppNumber(String appNumber) {
		Map<String, Object> apps = (Map<String, Object>) DemoData.json("apps.json");
		return apps == null || apps.get(appNumber) == null ? null : apps.get(appNumber).toString();
	}

	/** The app id of the form's business app, from its demo metadata. */
	public static String getAppIdByFormNum(String formNum) {
		Map<String, Object> meta = DemoData.meta(formNum);
		return meta == null || meta.get("bizAppNumber") == null ? null : getAppIdByAppNumber(meta.get("bizAppNumber").toString());
	}
}
