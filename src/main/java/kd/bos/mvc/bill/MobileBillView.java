/*
 * Mobile variant of the bill view. It swaps in a mobile controller and registers an extra
 * context-menu plugin. Server-side requests such as menu visibility, location, time zone and app
 * method calls become named actions queued on the client view proxy. Values the client hands back
 * through setLocation and setTimeZone are stored or normalized, then raised again as events on the
 * plugin proxy, but only when that proxy is a BillViewPluginProxy. Operation results are shown as
 * a single notification or as a numbered confirm box, depending on how many messages they carry.
 */
package kd.bos.mvc.bill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MobLocation;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ClientMethod;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.MobLocationProvider;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class MobileBillView extends BillView implements IMobileView {
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final Log log = LogFactory.getLog(MobileFormView.class);

	@Override
	protected FormController createFormController() {
		// The returned controller is built around this view, so controller logic runs against the
		// mobile view.
		return new MobileBillController(this);
	}

	@Override
	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
	}

	@Override
	public void upload(List<Object> urls) {
	}

	/**
	 * Reads from MobLocationProvider, the same provider that setLocation fills from the client
	 * map.
	 */
	public long getCurrentCityId() {
		return MobLocationProvider.getCurrentCityId();
	}

	/**
	 * Merges error and validation messages from the result. With none, the result's own message is
	 * shown; with exactly one, a single notification; with more, a numbered list in one confirm
	 * box.
	 */
	public void showOperationResult(OperationResult operationResult, String operateName) {
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		int size = errorInfos.size();
		if (size > 0) {

			if (size == 1) {
				IOperateInfo errorInfo = errorInfos.get(0);
				// Only OperateErrorInfo carries a level here; any other info type with a single
				// message always gets a plain tip.
				if (errorInfo instanceof OperateErrorInfo) {
					if (((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Warning
							|| ((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Error) {
						this.showTipNotification(errorInfo.getMessage(), getDuration());
					} else {
						this.showErrorNotification(errorInfo.getMessage());
					}
				} else {
					this.showTipNotification(errorInfo.getMessage());
				}
				return;
			}
			// Builds one numbered line per message joined by the platform line separator; two
			// messages give lines starting with 1 and 2.
			StringBuilder val = new StringBuilder();

			for (int i = 0; i < size; i++) {
				IOperateInfo errorInfo = errorInfos.get(i);
				val.append(i + 1)
						.append(ResManager.loadKDString("、", "MobileBillView_1", BOS_FORM_MVC))
						.append(errorInfo.getMessage())
						.append(System.lineSeparator());// 换行符号
				// A validation error with the AttTimeout code replaces the whole list. It is shown
				// alone in an OK confirm and the loop stops, so later messages are never shown.
				if (errorInfo instanceof ValidationErrorInfo
						&& ValidataErrorCode.AttTimeout.getCode()
								.equals(((ValidationErrorInfo) errorInfo).getErrorCode())) {
					this.showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
					return;
				}
			}
			// The title and the separator are loaded through ResManager under the bos-form-mvc
			// resource group, so they follow the user's language.
			String title = ResManager.loadKDString("处理结果", "MobileBillView_0", BOS_FORM_MVC);
			this.showConfirm(title, val.toString(), MessageBoxOptions.None);
		} else {
			// 无错误返回成功信息
			if (operationResult.getSuccessPkIds().size() == 1) {
				this.showSuccessNotification(operationResult.getMessage());
			} else {
				this.showSuccessNotification(operationResult.getMessage());
			}
		}
	}

	@Override
	protected void initiPluginProxy() {
		// The parent registers its plugins first, so YzjContextMenuClickPlugin is always added
		// after them.
		super.initiPluginProxy();
		addPlugin(new YzjContextMenuClickPlugin());
		log.info("注册云之家分享插件完毕-MobileBillView.initiPluginProxy()");
	}

	@KSMethod
	public void setMenuItemVisible(boolean value, String... itemKeys) {
		// The client payload is the visible flag plus the raw item key array; calling with no keys
		// sends an empty array.
		Map<String, Object> visableMap = new HashMap<>();
		visableMap.put("visible", value);
		visableMap.put("keys", itemKeys);
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
		clientViewProxy.addAction("setMenuItemVisible", visableMap);
	}

	public void locate() {
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
		// Only queues the action with an empty array payload; this call returns no location
		// itself.
		clientViewProxy.addAction("getLocation", new Object[0]);
	}

	public void timeZoneLocate() {
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
		// Queues the time zone request with an empty map as payload, unlike the array sent by
		// locate.
		clientViewProxy.addAction("getTimeZone", new HashMap<String, Object>());
	}

	public MobLocation getLocation() {
		return MobLocationProvider.getMobLocation();
	}

	@Override
	public void setLocation(Map<String, String> location) {
		MobLocationProvider.setLocation(location);
		if (this.getPluginProxy() instanceof BillViewPluginProxy) {
			LocateEvent locateEvent = new LocateEvent(this, MobLocationProvider.getMobLocation());
			((BillViewPluginProxy) this.getPluginProxy()).fireLocate(locateEvent);
		}
	}

	@Override
	public void setTimeZone(Map<String, String> map) {
		// A null map and a missing timezone entry both yield an empty string, so listeners always
		// receive a non-null value.
		String timeZoneNum = "";
		if (map != null) {
			String timezone = map.get("timezone");
			if (timezone != null) {
				timeZoneNum = timezone;
			}
		}
		if (this.getPluginProxy() instanceof BillViewPluginProxy) {
			TimeZoneLocationEvent e = new TimeZoneLocationEvent(this, timeZoneNum);
			((BillViewPluginProxy) this.getPluginProxy()).fireTimeZoneLocate(e);
		}
	}

	@KSMethod
	public void callClientAppMethod(ClientMethod clientMethod, Object parameter) {
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);

		// Only the enum's string value is sent. The parameter key is left out entirely when
		// parameter is null rather than sent as null.
		String method = clientMethod.getValue();
		Map<String, Object> map = new HashMap<>();
		map.put("method", method);
		if (parameter != null) {
			map.put("parameter", parameter);
		}
		clientViewProxy.addAction("callAppMethod", map);
	}

	/**
	 * Every operation run from this view gets isStrict set to false before the base class executes
	 * it. Because option is written to directly, it must not be null.
	 */
	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		/*
		 * 手机端操作执行中，增加标识位。
		 */
		option.setVariableValue("isStrict", "false");
		return super.invokeOperation(operationKey, option);
	}

	/**
	 * 此方法为内部方法，SDK不要对外提供。
	 * 手机端页面关闭后，通知插件。
	 */
	@Override
	@SdkInternal
	public void afterMobilePageClose() {
		// The event fires only when the plugin proxy is a BillViewPluginProxy; otherwise the page
		// close passes without notifying plugins.
		if (this.getPluginProxy() instanceof BillViewPluginProxy) {
			((BillViewPluginProxy) this.getPluginProxy()).fireAfterMobilePageClose(new EventObject(this));
		}
	}
}
