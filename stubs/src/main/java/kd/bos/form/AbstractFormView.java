// Stand-in for the host platform's form view base: services, control index and client actions of one page.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;

public abstract class AbstractFormView implements IFormView {
	/** Page-cache key prefix of the class that receives the answer to a confirm, by its callback id. */
	public static final String CONFIRM_RECEIVER = "confirmReceiver:";
	protected Map<Class<?>, Object> services = new HashMap<>();
	protected Map<String, Control> cacheControls = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	protected Set<String> customControls = new HashSet<>();
	protected FormShowParameter formShowParameter;
	protected IFormView parentView;
	protected Object returnToParentData;

	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> type) {
		return (T) services.get(type);
	}

	public void addService(Class<?> type, Object service) {
		services.put(type, service);
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public String getPageId() {
		return formShowParameter == null ? null : formShowParameter.getPageId();
	}

	public IDataModel getModel() {
		return getService(IDataModel.class);
	}

	public IPageCache getPageCache() {
		return getService(IPageCache.class);
	}

	public IClientViewProxy getClientProxy() {
		return getService(IClientViewProxy.class);
	}

	public FormViewPluginProxy getPluginProxy() {
		return getService(FormViewPluginProxy.class);
	}

	public OperationStatus getStatus() {
		return formShowParameter.getStatus();
	}

	public void setStatus(OperationStatus status) {
		formShowParameter.setStatus(status);
	}

	public IFormView getParentView() {
		if (parentView == null && formShowParameter != null && formShowParameter.getParentPageId() != null) {
			parentView = getView(formShowParameter.getParentPageId());
		}
		return parentView;
	}

	public Object getReturnData() {
		return returnToParentData;
	}

	public void setReturnData(Object data) {
		returnToParentData = data;
	}

	public void returnDataToParent(Object data) {
		returnToParentData = data;
	}

	public void setVisible(Boolean value, String... keys) {
		setVisible(null, value, keys);
	}

	private void setVisible(String policy, Boolean value, String... keys) {
		Map<String, Object> map = new HashMap<>();
		map.put("policy", policy);
		map.put("visible", value);
		map.put("keys", keys);
		getClientProxy().addAction("setVisible", map);
	}

	public void setEnable(Boolean value, String... keys) {
		setEnable(null, value, keys);
	}

	private void setEnable(String policy, Boolean value, String... keys) {
		Map<String, Object> map = new HashMap<>();
		map.put("policy", policy);
		map.put("enable", value);
		map.put("keys", keys);
		getClientProxy().addAction("setEnable", map);
	}

	public void setFormTitle(LocaleString title) {
		getClientProxy().addAction("setFormTitle", title == null ? null : title.toString());
	}

	public void download(String url) {
		getClientProxy().addAction("download", url);
	}

	/** Sends changed metadata of one control to the browser. */
	public void updateControlMetadata(String key, Map<String, Object> meta) {
		List<Object> param = new ArrayList<>();
		param.add(key);
		param.add(meta);
		getClientProxy().addAction("updateControlMetadata", param);
	}

	public void openUrl(String url) {
		getClientProxy().addAction("openUrl", url);
	}

	public void showMessage(String message) {
		Map<String, Object> map = new HashMap<>();
		map.put("msg", message);
		getClientProxy().addAction("showMessage", map);
	}

	public void showErrorNotification(String message) {
		showNotification(message, "error", 0);
	}

	public void showTipNotification(String message) {
		showNotification(message, "tip", 0);
	}

	public void showTipNotification(String message, int duration) {
		showNotification(message, "tip", duration);
	}

	public void showSuccessNotification(String message) {
		showNotification(message, "success", 0);
	}

	private void showNotification(String message, String type, int duration) {
		Map<String, Object> map = new HashMap<>();
		map.put("content", message);
		map.put("type", type);
		if (duration > 0) {
			map.put("duration", duration);
		}
		getClientProxy().addAction("showNotification", map);
	}

	public void showErrMessage(String errorCode, String message) {
		Map<String, Object> map = new HashMap<>();
		map.put("msg", message);
		map.put("errorCode", errorCode);
		getClientProxy().addAction("showErrMessage", map);
	}

	public void showConfirm(String message, MessageBoxOptions options) {
		showConfirm(message, null, options, null, null, null, null);
	}

	public void showConfirm(String message, String detail, MessageBoxOptions options) {
		showConfirm(message, detail, options, null, null, null, null);
	}

	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
		showConfirm(message, null, options, null, callBack, null, null);
	}

	public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack, Map<Integer, String> btnNames) {
		showConfirm(message, detail, options, type, callBack, btnNames, null);
	}

	/**
	 * Queues a confirm box; the callback id, receiver class and custom value come back with the answer. The
	 * receiver's class (the handler's, or the class named) is kept for the callback id.
	 */
	public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue) {
		Map<String, Object> map = new HashMap<>();
		map.put("msg", message);
		map.put("detail", detail);
		map.put("options", options == null ? null : options.name());
		map.put("type", type == null ? null : type.name());
		map.put("btnNames", btnNames);
		map.put("customValue", customValue);
		if (callBack != null) {
			map.put("callBackId", callBack.getCallBackId());
			map.put("callBackClass", callBack.getClassName());
			String receiver = callBack.getHandler() != null ? callBack.getHandler().getClass().getName() : callBack.getClassName();
			if (receiver != null) {
				getPageCache().put(CONFIRM_RECEIVER + callBack.getCallBackId(), receiver);
			}
		}
		getClientProxy().addAction("showConfirm", map);
	}

	/** Sends the actions queued on another view to the browser along with this page's. */
	public void sendFormAction(IFormView view) {
		if (view != null && view != this) {
			sendFormAction(view.getPageId(), view.getActionResult());
		}
	}

	public void sendFormAction(String pageId, List<Object> actions) {
		if (actions == null || actions.isEmpty()) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("pageId", pageId);
		map.put("actions", actions);
		getClientProxy().addAction("sendDynamicFormAction", map);
	}

	/** Shows a failed operation's message; mobile views show its messages their own way. */
	public void showOperationResult(OperationResult result, String operateName) {
		showErrorNotification(result.getMessage());
	}

	/** Seconds a tip notification stays; 0: the client's default. */
	public int getDuration() {
		return 0;
	}

	/** The device's location sent back by a mobile client; plain pages ignore it. */
	public void setLocation(Map<String, String> location) {
	}

	public void setTimeZone(Map<String, String> timeZone) {
	}

	public void afterMobilePageClose() {
	}

	/** The URLs of files a mobile client uploaded; plain pages ignore them. */
	public void upload(List<Object> urls) {
	}

	/** Shows a tip next to a field. */
	public void showFieldTip(FieldTip fieldTip) {
		List<Object> tips = new ArrayList<>();
		tips.add(fieldTip);
		getClientProxy().addAction("showFieldTips", tips);
	}
}
