// Stand-in for the host platform's page open style.
package kd.bos.form;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

public class OpenStyle implements Serializable {
	private ShowType showType = ShowType.Default;
	private String targetKey;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	@JSONField(serialize = false)
	public ShowType getClientShowType() {
		return showType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
}
