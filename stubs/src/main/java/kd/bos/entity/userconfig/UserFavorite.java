// Stand-in for the host platform's favorite-data record of a user.
package kd.bos.entity.userconfig;

import java.io.Serializable;

public class UserFavorite implements Serializable {
	private static final long serialVersionUID = 1L;
	private long userId;
	private String binddingNum;
	private int status;
	private String dataId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getBinddingNum() {
		return binddingNum;
	}

	public void setBinddingNum(String binddingNum) {
		this.binddingNum = binddingNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
}
