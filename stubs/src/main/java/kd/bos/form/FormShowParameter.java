// Stand-in for the host platform's form show parameter: the bean that opens a page and is kept as JSON in its page cache.
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;

public class FormShowParameter implements Serializable {
	private static final String TYPE = "_Type_";
	private static final String[] TYPE_PACKAGES = {"kd.bos.form.", "kd.bos.bill.", "kd.bos.list.", "kd.bos.report."};

	private String formId;
	private String pageId;
	private String parentPageId;
	private String parentFormId;
	private String rootPageId;
	private String appId;
	private String serviceAppId;
	private String checkRightAppId;
	private String permissionItemId = "47150e89000000ac";
	private String shareId;
	private String caption;
	private String sessionId;
	private OpenStyle openStyle = new OpenStyle();
	private Map<String, Object> customParams = new HashMap<>();
	private Map<String, Object> clientParams = new HashMap<>();
	private CloseCallBack closeCallBack;
	private OperationStatus status = OperationStatus.ADDNEW;
	private long cacheExpireTime;
	private boolean hasRight;
	private boolean sendToClient;
	private boolean listentimerElapsed;
	private boolean runtimeMetaChanged;
	private boolean cancelDataRight;
	private int cancelRight;
	private transient FormConfig formConfig;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
		this.formConfig = null;
	}

	public String getPageId() {
		if (pageId == null) {
			pageId = UUID.randomUUID().toString().replace("-", "");
		}
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}

	public String getParentFormId() {
		return parentFormId;
	}

	public void setParentFormId(String parentFormId) {
		this.parentFormId = parentFormId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getServiceAppId() {
		return serviceAppId;
	}

	public void setServiceAppId(String serviceAppId) {
		this.serviceAppId = serviceAppId;
	}

	public String getCheckRightAppId() {
		return checkRightAppId != null ? checkRightAppId : (String) customParams.get("checkRightAppId");
	}

	public void setCheckRightAppId(String checkRightAppId) {
		this.checkRightAppId = checkRightAppId;
	}

	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public void setOpenStyle(OpenStyle openStyle) {
		this.openStyle = openStyle;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams == null ? new HashMap<>() : customParams;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public Map<String, Object> getClientParams() {
		return clientParams;
	}

	public void setClientParams(Map<String, Object> clientParams) {
		this.clientParams = clientParams == null ? new HashMap<>() : clientParams;
	}

	public void setClientParam(String key, Object value) {
		clientParams.put(key, value);
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public long getCacheExpireTime() {
		return cacheExpireTime;
	}

	public void setCacheExpireTime(long cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public boolean isSendToClient() {
		return sendToClient;
	}

	public void setSendToClient(boolean sendToClient) {
		this.sendToClient = sendToClient;
	}

	public boolean isListentimerElapsed() {
		return listentimerElapsed;
	}

	public void setListentimerElapsed(boolean listentimerElapsed) {
		this.listentimerElapsed = listentimerElapsed;
	}

	public boolean isRuntimeMetaChanged() {
		return runtimeMetaChanged;
	}

	public void setRuntimeMetaChanged(boolean runtimeMetaChanged) {
		this.runtimeMetaChanged = runtimeMetaChanged;
	}

	public boolean isCancelDataRight() {
		return cancelDataRight;
	}

	public void setCancelDataRight(boolean cancelDataRight) {
		this.cancelDataRight = cancelDataRight;
	}

	public int getCancelRight() {
		return cancelRight;
	}

	public void setCancelRight(int cancelRight) {
		this.cancelRight = cancelRight;
	}

	@JSONField(serialize = false)
	public String getSettingKey() {
		return getFormId();
	}

	@JSONField(serialize = false)
	public String getIdentifyFormId() {
		return getFormId();
	}

	/** True once half of the page-cache timeout has passed since the cache time was stamped. */
	@JSONField(serialize = false)
	public boolean isMeetExpireThreshold() {
		return System.currentTimeMillis() - cacheExpireTime > kd.bos.entity.cache.CacheKeyUtil.getPageCacheKeyTimeout() * 500L;
	}

	@JSONField(serialize = false)
	public FormConfig getFormConfig() {
		if (formConfig == null && formId != null) {
			formConfig = FormMetadataCache.getFormConfig(formId);
		}
		return formConfig;
	}

	@JSONField(deserialize = false)
	public void setFormConfig(FormConfig formConfig) {
		this.formConfig = formConfig;
	}

	public void endInit() {
	}

	/** The client config of the page: ids, caption and open style from the parameter and its metadata. */
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = new HashMap<>();
		FormConfig fc = getFormConfig();
		config.put("formId", getFormId());
		config.put("pageId", getPageId());
		config.put("parentPageId", getParentPageId());
		config.put("rootPageId", getRootPageId());
		config.put("appId", getAppId());
		config.put("caption", caption != null || fc == null ? caption : fc.getCaption());
		config.put("modelType", fc == null ? null : fc.getModelType());
		config.put("showType", openStyle.getShowType().getValue());
		config.put("targetKey", openStyle.getTargetKey());
		config.put("status", status == null ? null : status.name());
		config.put("customParams", customParams);
		config.putAll(clientParams);
		return config;
	}

	/** Plug-ins named in the form metadata, created by class name. */
	public List<IFormPlugin> createPlugin() {
		List<IFormPlugin> plugins = new ArrayList<>();
		FormConfig fc = getFormConfig();
		if (fc == null) {
			return plugins;
		}
		for (Plugin plugin : fc.getPlugins()) {
			try {
				plugins.add((IFormPlugin) Class.forName(plugin.getClassName()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new KDException(e, new ErrorCode("bos.createPluginError", "Cannot create plugin %s"), plugin.getClassName());
			}
		}
		return plugins;
	}

	/** The project's view class for the form's model type, created by name. */
	public IFormView createView() {
		String cls;
		String modelType = getFormConfig() == null ? null : getFormConfig().getModelType();
		if (this instanceof ICtsyShowParameter) {
			cls = this instanceof ListShowParameter ? "kd.bos.mvc.list.CtsyMobileListView" : "kd.bos.mvc.form.CtsyMobileFormView";
		} else if (this instanceof MobileListShowParameter) {
			cls = "kd.bos.mvc.list.MobileListView";
		} else if (this instanceof ListShowParameter) {
			cls = "kd.bos.mvc.list.ListView";
		} else if ("bill".equals(modelType) || "base".equals(modelType)) {
			cls = "kd.bos.mvc.bill.BillView";
		} else if ("mobilebill".equals(modelType)) {
			cls = "kd.bos.mvc.bill.MobileBillView";
		} else if ("mobileform".equals(modelType)) {
			cls = "kd.bos.mvc.form.MobileFormView";
		} else if ("report".equals(modelType)) {
			cls = "kd.bos.mvc.report.ReportView";
		} else if ("kwc".equals(modelType)) {
			cls = "kd.bos.mvc.kwc.v1.view.KWCView";
		} else {
			cls = "kd.bos.mvc.form.FormView";
		}
		return (IFormView) newInstance(cls);
	}

	/** A view with its own page cache, for web-api calls that run without a browser page. */
	public IFormView createViewForWebApi() {
		IFormView view = createView();
		try {
			view.addService(IPageCache.class, Class.forName("kd.bos.mvc.cache.PageCache").getConstructor(String.class).newInstance(getPageId()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return view;
	}

	private static Object newInstance(String cls) {
		try {
			return Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(cls, e);
		}
	}

	/** A bill, list or form parameter from the browser's open request, chosen by its keys. */
	public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
		Class<? extends FormShowParameter> cls = FormShowParameter.class;
		Map<String, Object> meta = map.get("formId") == null ? null : kd.bos.standin.DemoData.meta((String) map.get("formId"));
		Object modelType = meta == null ? null : meta.get("modelType");
		if (map.containsKey("tenantCode")) {
			// A page of another tenant, relayed there.
			cls = map.containsKey("billFormId") ? CtsyListShowParameter.class : CtsyFormShowParameter.class;
		} else if (map.containsKey("billFormId") && "mobilelist".equals(modelType)) {
			cls = MobileListShowParameter.class;
		} else if ("mobilebill".equals(modelType)) {
			cls = MobileBillShowParameter.class;
		} else if (map.containsKey("billFormId")) {
			cls = ListShowParameter.class;
		} else if (map.containsKey("pkId")) {
			cls = BillShowParameter.class;
		} else {
			FormConfig fc = FormMetadataCache.getFormConfig((String) map.get("formId"));
			if ("bill".equals(fc.getModelType()) || "base".equals(fc.getModelType())) {
				cls = BillShowParameter.class;
			} else if ("mobileform".equals(fc.getModelType())) {
				cls = MobileFormShowParameter.class;
			}
		}
		return new JSONObject(map).toJavaObject(cls);
	}

	@Override
	public String toString() {
		return toJsonString(this);
	}

	public static String toJsonString(FormShowParameter parameter) {
		JSONObject json = (JSONObject) JSON.toJSON(parameter);
		json.put(TYPE, parameter.getClass().getName());
		return json.toJSONString();
	}

	public static FormShowParameter fromJsonString(String text) {
		JSONObject json = JSON.parseObject(text);
		String type = json.getString(TYPE);
		Class<?> cls = FormShowParameter.class;
		if (type != null) {
			for (String prefix : type.contains(".") ? new String[] {""} : TYPE_PACKAGES) {
				try {
					cls = Class.forName(prefix + type);
					break;
				} catch (ClassNotFoundException e) {
					// try the next package
				}
			}
		}
		return (FormShowParameter) json.toJavaObject(cls);
	}
}
