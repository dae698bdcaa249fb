// Stand-in for the host platform's business app description.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String appId;
	private LocaleString description;
	private boolean allUserApp;
	private String deployStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The app's number. */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public boolean isAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(boolean allUserApp) {
		this.allUserApp = allUserApp;
	}

	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}
}
