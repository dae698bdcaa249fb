// Stand-in for the host platform's form operation read from the form metadata's operations.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormOperate {
	private String successMessage;
	private String operateKey;
	private String type;
	private String confirmMessage;
	private String entityId;
	private String pageId;
	private String permissionItemId;
	private String permissionEntityId;
	private boolean needSelectData;
	private ListSelectedRowCollection listSelectedData;
	private ListSelectedRow listFocusRow;
	private IFormView view;
	private OperateOption option = OperateOption.create();
	private final Map<String, Object> parameter = new HashMap<>();

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	public boolean needSelectData() {
		return needSelectData;
	}

	public void setNeedSelectData(boolean needSelectData) {
		this.needSelectData = needSelectData;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		this.listSelectedData = listSelectedData;
	}

	public ListSelectedRow getListFocusRow() {
		return listFocusRow;
	}

	public void setListFocusRow(ListSelectedRow listFocusRow) {
		this.listFocusRow = listFocusRow;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public Map<String, Object> getParameter() {
		return parameter;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	/**
	 * Runs the operation: on a bill page, a data operation (save, submit, audit, delete) runs on the page's data through
	 * the operation service; a plain form operation has no data service to call and succeeds, showing its success message.
	 */
	public OperationResult execute() {
		IDataModel model = view == null ? null : view.getModel();
		OperationResult dataResult = model instanceof IBillModel && model.getDataEntity() != null
				? OperationServiceHelper.executeOperate(operateKey, entityId, new DynamicObject[] { model.getDataEntity() }, option)
				: null;
		if (dataResult != null) {
			if (!dataResult.isSuccess()) {
				view.showErrorNotification(dataResult.getMessage());
			} else {
				if ("delete".equals(type)) {
					model.createNewData();
				}
				model.setDataChanged(false);
				view.getService(IFormDataBinder.class).updateView();
			}
			return dataResult;
		}
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		if (successMessage != null && view != null) {
			view.showSuccessNotification(successMessage);
		}
		return result;
	}
}
