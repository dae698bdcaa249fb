// Stand-in for the host platform's confirm callback: an id and the receiver (an object or a class name).
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {
	private final String callBackId;
	private final transient IConfirmCallBack handler;
	private String className;
	private MessageCallBackType callBackType;

	public ConfirmCallBackListener(String callBackId, IConfirmCallBack handler) {
		this.callBackId = callBackId;
		this.handler = handler;
	}

	public ConfirmCallBackListener(String callBackId, String className, MessageCallBackType callBackType) {
		this(callBackId, null);
		this.className = className;
		this.callBackType = callBackType;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public IConfirmCallBack getHandler() {
		return handler;
	}

	public String getClassName() {
		return className;
	}

	public MessageCallBackType getCallBackType() {
		return callBackType;
	}
}
