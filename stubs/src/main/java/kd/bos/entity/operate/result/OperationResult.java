// Stand-in for the host platform's operation result: a bean with success flag, message, successful pks and error infos.
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperationResult;

public class OperationResult implements IOperationResult, Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success = true;
	private String message;
	private List<Object> successPkIds = new ArrayList<>();
	private List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
	private Map<String, String> customData = new HashMap<>();

	@Override
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		return allErrorOrValidateInfo;
	}

	public void setAllErrorOrValidateInfo(List<IOperateInfo> allErrorOrValidateInfo) {
		this.allErrorOrValidateInfo = allErrorOrValidateInfo;
	}

	public Map<String, String> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, String> customData) {
		this.customData = customData;
	}
}
