// Stand-in for the host platform's form operation read from the form metadata's operations.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.export.IExportExcelOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.DemoData;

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
		OperationResult invalid = model instanceof IBillModel ? checkMustInput(model) : null;
		if (invalid != null) {
			view.showOperationResult(invalid, operateKey);
			return invalid;
		}
		OperationResult dataResult = model instanceof IBillModel && model.getDataEntity() != null
				? OperationServiceHelper.executeOperate(operateKey, entityId, new DynamicObject[] { model.getDataEntity() }, option)
				: null;
		if (dataResult != null) {
			if (!dataResult.isSuccess()) {
				view.showOperationResult(dataResult, operateKey);
			} else {
				if ("delete".equals(type)) {
					model.createNewData();
				}
				model.setDataChanged(false);
				view.getService(IFormDataBinder.class).updateView();
			}
			return dataResult;
		}
		if (view != null && option != null && option.containsVariable("reportcolumns")) {
			// A report column dialog operation (column configuration, multi-field sort) opens its dialog with the options.
			FormShowParameter dialog = new FormShowParameter();
			dialog.setFormId("bos_rpt_" + type);
			dialog.getOpenStyle().setShowType(ShowType.Modal);
			option.getVariables().forEach(dialog::setCustomParam);
			view.showForm(dialog);
		}
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		if ("exportreport".equals(type) && view instanceof IExportExcelOperate) {
			// A report export: the page exports its grid and the operation hands back the download URL it left
			// (none for a large-data export, whose link arrives later in the report cache).
			view.getPageCache().remove("report_exp_downloadfileurl");
			((IExportExcelOperate) view).exportExcel();
			result.getCustomData().put("url", view.getPageCache().get("report_exp_downloadfileurl"));
		}
		if (successMessage != null && view != null) {
			view.showSuccessNotification(successMessage);
		}
		return result;
	}

	/**
	 * Save and submit need the fields whose controls the page's layout marks "mustInput": one validation message per
	 * blank field; null when all are filled in.
	 */
	@SuppressWarnings("unchecked")
	private OperationResult checkMustInput(IDataModel model) {
		Map<String, Object> meta = DemoData.meta(view.getFormShowParameter().getFormId());
		if (meta == null || !"save".equals(type) && !"submit".equals(type)) {
			return null;
		}
		OperationResult result = new OperationResult();
		for (Map<String, Object> control : (List<Map<String, Object>>) meta.getOrDefault("controls", new java.util.ArrayList<>())) {
			Object value = Boolean.TRUE.equals(control.get("mustInput")) ? model.getValue((String) control.get("key")) : "-";
			if (value == null || value.toString().trim().isEmpty()) {
				ValidationErrorInfo info = new ValidationErrorInfo();
				info.setMessage(String.format("\"%s\" must be filled in.", control.get("key")));
				result.getAllErrorOrValidateInfo().add(info);
			}
		}
		result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
		return result.isSuccess() ? null : result;
	}
}
