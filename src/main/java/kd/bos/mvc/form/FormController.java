/*
 * Controller of one open form page: runs the browser's call list on the page (loadData, close,
 * confirmCallBack, release and other controller methods for the key "", a control's method for a
 * control key), after applying the values the browser posts, and returns the client actions the
 * view queued.
 * loadData creates the page's new data and binds it; release drops the page's locks, view,
 * caches and session records.
 */
package kd.bos.mvc.form;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.service.IHotTipsService;
import kd.bos.service.ServiceFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.MethodUtils;

public class FormController implements IFormController {

	private static final Log log = LogFactory.getLog(FormController.class);
	private static final String SPAN_TYPE_NAME = "formview";

	protected IFormView view;

	public FormController(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public FormViewPluginProxy getPluginProxy() {
		return view.getService(FormViewPluginProxy.class);
	}

	/**
	 * Each call is {"key":..,"methodName":..,"args":[..],"postData":[values,..]}. The posted
	 * values (field key to value) are set on the model first; an error of one call is shown as an
	 * error notification and the remaining calls still run. A page whose right was revoked and is
	 * refused now runs none of them.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String batchInvokeAction(String dataParams, Map<String, Object> actionParams) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormController.batchInvokeAction")) {
			if (!checkRevokedRight()) {
				return SerializationUtils.toJsonString(view.getActionResult());
			}
			List<Map<String, Object>> calls = (List<Map<String, Object>>) SerializationUtils.fromJsonString(dataParams,
					List.class);
			for (Map<String, Object> call : calls) {
				String key = (String) call.get("key");
				String methodName = (String) call.get("methodName");
				List<Object> args = call.get("args") == null ? new ArrayList<>(0) : (List<Object>) call.get("args");
				OperationContext.get().setOpMethod(methodName);
				try {
					applyPostData(call.get("postData"));
					Object target = StringUtils.isBlank(key) ? this : view.getControl(key);
					if (target == null) {
						throw new IllegalArgumentException("No such control: " + key);
					}
					invoke(target, methodName, args.toArray());
				} catch (Exception exp) {
					Throwable cause = exp instanceof java.lang.reflect.InvocationTargetException ? exp.getCause() : exp;
					log.error(methodName, cause);
					view.showErrorNotification(String.valueOf(cause.getMessage()));
				}
			}
			return SerializationUtils.toJsonString(view.getActionResult());
		}
	}

	/**
	 * A page marked by the revoke of its user's open-page rights (cancelRight, or cancelDataRight on
	 * a list) checks the user's right again; refused, it shows the right's message and closes.
	 */
	private boolean checkRevokedRight() {
		FormShowParameter param = view.getFormShowParameter();
		if (param.getCancelRight() == 0 && !param.isCancelDataRight()) {
			return true;
		}
		Map<String, Object> ret = new HashMap<>(4);
		FormConfigFactory.checkShowFormRightByUserID(param, ret, RequestContext.get().getCurrUserId());
		if (ret.get("cancel") == null) {
			return true;
		}
		view.showErrorNotification((String) ret.get("cancelMessage"));
		view.close();
		return false;
	}

	/**
	 * Calls the public method of that name and argument count whose parameters take the
	 * arguments, converting JSON values (numbers, text) to the parameter types.
	 */
	private static void invoke(Object target, String methodName, Object[] args) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] actual = new Object[args.length];
			boolean accepts = true;
			for (int i = 0; i < args.length && accepts; i++) {
				if (args[i] == null || MethodUtils.isAssignmentCompatible(types[i], args[i].getClass())) {
					actual[i] = args[i];
				} else if (args[i] instanceof Map || args[i] instanceof List) {
					accepts = false;
				} else {
					actual[i] = ConvertUtils.convert(args[i], types[i]);
					accepts = actual[i] != null && (types[i].isPrimitive() || types[i].isInstance(actual[i]));
				}
			}
			if (accepts) {
				method.invoke(target, actual);
				return;
			}
		}
		throw new NoSuchMethodException("No such accessible method: " + methodName + "() on object: "
				+ target.getClass().getName());
	}

	@SuppressWarnings("unchecked")
	private void applyPostData(Object postData) {
		if (!(postData instanceof List) || ((List<Object>) postData).isEmpty()
				|| !(((List<Object>) postData).get(0) instanceof Map)) {
			return;
		}
		IDataModel model = view.getModel();
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) ((List<Object>) postData).get(0)).entrySet()) {
			if (model.getProperty(entry.getKey()) != null) {
				model.setValue(entry.getKey(), entry.getValue());
			}
		}
	}

	public void loadData() {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormController.loadData")) {
			IDataModel model = view.getModel();
			model.beginInit();
			initModelContextVariable(view.getFormShowParameter(), model);
			model.createNewData();
			model.endInit();
			view.cacheFormShowParameter();
			view.updateView();
			createCsrfToken();
			sendFieldConfig();
			sendHotTips();
		}
	}

	/**
	 * The custom parameters the page was opened with become the model's context variables, where
	 * the default value providers read them.
	 */
	protected void initModelContextVariable(FormShowParameter formShowParameter, IDataModel model) {
		for (Map.Entry<String, Object> entry : formShowParameter.getCustomParams().entrySet()) {
			model.putContextVariable(entry.getKey(), entry.getValue());
		}
	}

	public void close() {
		view.close();
	}

	/**
	 * The browser's answer to a confirm box (result: a MessageBoxResult value): the receiver kept
	 * for the callback id (the view, a plug-in, or a new object of the class named) gets a
	 * MessageBoxClosedEvent from the view; with no receiver kept, the view and the plug-ins that
	 * take confirm answers get it.
	 */
	public void confirmCallBack(String callBackId, int result, String customValue) throws ReflectiveOperationException {
		MessageBoxResult answer = MessageBoxResult.None;
		for (MessageBoxResult value : MessageBoxResult.values()) {
			if (value.getValue() == result) {
				answer = value;
			}
		}
		MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, callBackId, answer, customValue);
		String receiver = view.getPageCache().get(kd.bos.form.AbstractFormView.CONFIRM_RECEIVER + callBackId);
		List<Object> targets = new ArrayList<>(getPluginProxy().getPlugIns());
		targets.add(0, view);
		if (receiver != null && targets.stream().noneMatch(t -> receiver.equals(t.getClass().getName()))) {
			targets.add(Class.forName(receiver).getDeclaredConstructor().newInstance());
		}
		for (Object target : targets) {
			if (target instanceof IConfirmCallBack && (receiver == null || receiver.equals(target.getClass().getName()))) {
				((IConfirmCallBack) target).confirmCallBack(e);
			}
		}
	}

	/**
	 * Opens the designer of a form, chosen by DesignerFormUtil from the request parameters
	 * (modelType, type, isv, masterId, id, number, bizappid).
	 */
	public void showDesignerForm(Map<String, Object> para, boolean isNewDesigner) {
		view.showForm(new DesignerFormUtil().showDesignerForm(para, isNewDesigner));
	}

	/**
	 * Releases the page: its locks, the view's controls and model, its page cache and its place in
	 * the session and root-page records.
	 */
	public void release(Object args) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormController.release")) {
			releaseDataMutex();
			FormShowParameter param = view.getFormShowParameter();
			IPageCache pageCache = view.getService(IPageCache.class);
			((FormView) view).release();
			if (pageCache instanceof PageCache) {
				((PageCache) pageCache).release();
			}
			SessionManager.getCurrent().clearPageSession(param.getRootPageId(), param.getPageId());
			((FormView) view).setDestory(true);
		}
	}

	public void releaseDataMutex() {
		MutexHelper.release(view);
	}

	/**
	 * Sends the session's CSRF token to the page, when the session has one.
	 */
	protected void createCsrfToken() {
		String token = kd.bos.session.SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
		if (StringUtils.isNotBlank(token)) {
			view.getService(IClientViewProxy.class).addAction("setCsrfToken", token);
		}
	}

	/**
	 * Sends the field settings the user saved for this form, when there are any.
	 */
	protected void sendFieldConfig() {
		Map<String, Object> fieldConfig = ((FormUserConfig) view.getService(IFormUserConfig.class)).getFieldConfig();
		if (fieldConfig != null && !fieldConfig.isEmpty()) {
			view.getService(IClientViewProxy.class).addAction("setFieldConfig", fieldConfig);
		}
	}

	protected void sendHotTips() {
		IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
		if (hotTipsService.enableHotTips()) {
			List<Object> tipsList = hotTipsService.getHotTips(view.getPageId());
			if (tipsList != null && !tipsList.isEmpty()) {
				view.getService(IClientViewProxy.class).addAction("setTips", tipsList);
			}
		}
	}
}
