// Stand-in for the host platform's list column description of a bill's current approvers.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ApproverColumnDesc extends ColumnDesc {
	private String showApproverType;
	private Map<String, String> approverNums = new HashMap<>();

	public ApproverColumnDesc(String key, IDataEntityProperty fieldProp) {
		super(key, fieldProp);
	}

	public String getShowApproverType() {
		return showApproverType;
	}

	public void setShowApproverType(String showApproverType) {
		this.showApproverType = showApproverType;
	}

	public Map<String, String> getApproverNums() {
		return approverNums;
	}

	public void setApproverNums(Map<String, String> approverNums) {
		this.approverNums = approverNums;
	}
}
