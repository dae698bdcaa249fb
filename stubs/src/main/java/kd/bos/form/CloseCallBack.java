// Stand-in for the host platform's close callback: the class and action id called when a child form closes.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
	private String className;
	private String actionId;

	public CloseCallBack() {
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
