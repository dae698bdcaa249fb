// Stand-in for the host platform's permission settings of a kwc script controller method.
package kd.bos.metadata.kwcform.manual;

public class Permission {
	private boolean permitAll;
	private boolean anonymousUser;
	private String checkRightApp;
	private String entityNumber;
	private String permItemId;

	public boolean isPermitAll() {
		return permitAll;
	}

	public void setPermitAll(boolean permitAll) {
		this.permitAll = permitAll;
	}

	public boolean isAnonymousUser() {
		return anonymousUser;
	}

	public void setAnonymousUser(boolean anonymousUser) {
		this.anonymousUser = anonymousUser;
	}

	public String getCheckRightApp() {
		return checkRightApp;
	}

	public void setCheckRightApp(String checkRightApp) {
		this.checkRightApp = checkRightApp;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}
}
