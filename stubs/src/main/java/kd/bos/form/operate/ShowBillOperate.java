// Stand-in for the host platform's operation that opens a bill form (modify, view) on the list's focused row.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class ShowBillOperate extends FormOperate implements IFormOperate {
	private String viewBillFormId;
	private CloseCallBack closeCallBack;
	private boolean cancelShowBill;
	private final List<Consumer<FormShowParameter>> beforeShowBillListeners = new ArrayList<>();

	public void setViewBillFormId(String viewBillFormId) {
		this.viewBillFormId = viewBillFormId;
	}

	public void addBeforeShowBillListener(Consumer<FormShowParameter> listener) {
		beforeShowBillListeners.add(listener);
	}

	public void setCancelShowBill(boolean cancel) {
		this.cancelShowBill = cancel;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	/** Shows the bill of the focused (else first selected) row in a main-view tab, unless a listener cancels it. */
	@Override
	public OperationResult execute() {
		ListSelectedRow row = getListFocusRow();
		if (row == null && getListSelectedData() != null && !getListSelectedData().isEmpty()) {
			row = getListSelectedData().get(0);
		}
		OperationResult result = new OperationResult();
		if (row == null) {
			result.setSuccess(false);
			return result;
		}
		boolean viewOnly = "view".equals(getType());
		BillShowParameter param = new BillShowParameter();
		param.setFormId(viewBillFormId);
		param.setPkId(row.getPrimaryKeyValue());
		param.setBillStatus(viewOnly ? BillOperationStatus.VIEW : BillOperationStatus.EDIT);
		param.setStatus(viewOnly ? OperationStatus.VIEW : OperationStatus.EDIT);
		param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		param.setCloseCallBack(closeCallBack);
		for (Consumer<FormShowParameter> listener : beforeShowBillListeners) {
			listener.accept(param);
		}
		if (!cancelShowBill) {
			getView().showForm(param);
		}
		result.setSuccess(!cancelShowBill);
		return result;
	}
}
