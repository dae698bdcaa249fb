// Stand-in for the host platform's form view interface: one open page on the server.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;

public interface IFormView {
	void initialize(FormShowParameter formShowParameter);

	String getPageId();

	String getEntityId();

	FormShowParameter getFormShowParameter();

	<T> T getService(Class<T> type);

	void addService(Class<?> type, Object service);

	IDataModel getModel();

	IPageCache getPageCache();

	IClientViewProxy getClientProxy();

	OperationStatus getStatus();

	IFormView getParentView();

	IFormView getMainView();

	IFormView getView(String pageId);

	IFormView getViewNoPlugin(String pageId);

	<T extends Control> T getControl(String key);

	<T extends Control> T getFlexControl(String key, int row);

	FormRoot getRootControl();

	void createControlIndex(List<Control> items);

	List<Object> getActionResult();

	void cacheFormShowParameter();

	void updateView();

	void updateView(String key);

	void updateView(String key, int row);

	OperationResult invokeOperation(String operationKey);

	void showForm(FormShowParameter parameter);

	void close();

	void setVisible(Boolean value, String... keys);

	void setEnable(Boolean value, String... keys);

	void setFormTitle(LocaleString title);

	void showMessage(String message);

	void showErrorNotification(String message);

	void showTipNotification(String message);

	void showSuccessNotification(String message);

	void showTipNotification(String message, int duration);

	void showErrMessage(String errorCode, String message);

	void showConfirm(String message, MessageBoxOptions options);

	void showConfirm(String message, String detail, MessageBoxOptions options);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

	void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack, Map<Integer, String> btnNames);

	void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue);

	void returnDataToParent(Object data);

	void sendFormAction(IFormView view);

	void openUrl(String url);

	void updateControlMetadata(String key, Map<String, Object> meta);

	void showOperationResult(OperationResult result, String operateName);

	void setLocation(Map<String, String> location);

	void setTimeZone(Map<String, String> timeZone);

	void afterMobilePageClose();
}
