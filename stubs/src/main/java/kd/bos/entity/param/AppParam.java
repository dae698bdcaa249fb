// Stand-in for the host platform's app parameter key (app, view type, org).
package kd.bos.entity.param;

public class AppParam {
	private String appId;
	private String viewType;
	private long orgId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}
