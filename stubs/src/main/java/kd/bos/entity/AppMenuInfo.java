// Stand-in for the host platform's app menu entry.
package kd.bos.entity;

import java.io.Serializable;

public class AppMenuInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appId;
	private String formId;
	private short seq;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}
}
