// Stand-in for the host platform's close callback wrapper passed to the parent's FormService.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBackWraper implements Serializable {
	private String pageId;
	private CloseCallBack closeCallBack;
	private Object returnData;
	private boolean cancel;

	public CloseCallBackWraper(String pageId, CloseCallBack closeCallBack, Object returnData, boolean cancel) {
		this.pageId = pageId;
		this.closeCallBack = closeCallBack;
		this.returnData = returnData;
		this.cancel = cancel;
	}

	public String getPageId() {
		return pageId;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public Object getReturnData() {
		return returnData;
	}

	public void setReturnData(Object returnData) {
		this.returnData = returnData;
	}

	public boolean isCancel() {
		return cancel;
	}

	private boolean billView;
	private Object pkId;

	public boolean isBillView() {
		return billView;
	}

	public void setBillView(boolean billView) {
		this.billView = billView;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}
}
