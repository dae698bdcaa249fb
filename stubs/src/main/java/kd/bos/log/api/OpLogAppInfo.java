// Stand-in for the host platform's operation log record.
package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
	private Long userID;
	private String bizAppID;
	private String bizObjID;
	private long orgID;
	private Date opTime;
	private String clientType;
	private String clientIP;
	private String opKey;
	private MultiLangEnumBridge opName;
	private String opDescription;
	private String status;

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setBizAppID(String bizAppID) {
		this.bizAppID = bizAppID;
	}

	public void setBizObjID(String bizObjID) {
		this.bizObjID = bizObjID;
	}

	public void setOrgID(long orgID) {
		this.orgID = orgID;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setOpName(String opKey, MultiLangEnumBridge opName) {
		this.opKey = opKey;
		this.opName = opName;
	}

	public void setOpDescription(String opDescription) {
		this.opDescription = opDescription;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "user=" + userID + " app=" + bizAppID + " object=" + bizObjID + " org=" + orgID + " time=" + opTime
				+ " client=" + clientType + "/" + clientIP + " op=" + opKey + " status=" + status + ": " + opDescription;
	}
}
