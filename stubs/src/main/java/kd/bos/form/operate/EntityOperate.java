// Stand-in for the host platform's data operation (save, submit, audit, delete); on a list it runs on the selected rows.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class EntityOperate extends FormOperate implements IEntityOperate {
	/** The callback id of the confirm box; its custom value is the operation key. */
	public static final String CONFIRM_CALLBACK_ID = "operationconfirm";

	private boolean cancelRefresh;
	private boolean remoteInvoke;

	public boolean isCancelRefresh() {
		return cancelRefresh;
	}

	public void setRemoteInvoke(boolean remoteInvoke) {
		this.remoteInvoke = remoteInvoke;
	}

	/**
	 * On a list: with a confirm text and no "afterconfirm" option the user is asked first (null result); else the
	 * operation service runs on the selected rows' keys. Elsewhere as any form operation.
	 */
	@Override
	public OperationResult execute() {
		ListSelectedRowCollection rows = getListSelectedData();
		if (rows == null) {
			return super.execute();
		}
		String confirm = getConfirmMessage();
		if (confirm != null && !confirm.isEmpty() && !"true".equals(getOption().getVariableValue("afterconfirm"))) {
			getView().showConfirm(confirm, null, MessageBoxOptions.OKCancel, ConfirmTypes.Delete,
					new ConfirmCallBackListener(CONFIRM_CALLBACK_ID, null), null, getOperateKey());
			return null;
		}
		OperationResult result = OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(),
				rows.getPrimaryKeyValues(), getOption());
		if (!result.isSuccess()) {
			getView().showErrorNotification(result.getMessage());
		}
		return result;
	}
}
