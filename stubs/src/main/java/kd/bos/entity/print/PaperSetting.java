// Stand-in for the host platform's print paper settings.
package kd.bos.entity.print;

import java.io.Serializable;

public class PaperSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
