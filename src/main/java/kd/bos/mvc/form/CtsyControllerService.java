/*
 * Relays user actions from a locally shown view of another tenant's form to that tenant, then
 * rewrites the JSON command list it sends back so the local client can run it. batchInvokeAction
 * is the entry point: it swaps local page ids in the outgoing data for remote ones and forwards
 * the call through a web API or a plain post. It then handles close commands locally when the
 * parent page is a local one. Remote showForm and openWindow commands are turned into locally
 * cached show parameters, and the remaining remote page ids are mapped back to local ones. State
 * is shared through the page cache, the SessionManager and RootPageCache, so the id swap must come
 * before the relay and the reverse mapping after interception.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.plugin.support.util.ClassUtils;
import kd.bos.form.CtsyFormShowParameter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

public class CtsyControllerService {
	private static final Log log = LogFactory.getLog("CtsyControllerService");
	private static final String SPAN_TYPE_NAME = "CtsyControllerService";
	/**
	 * Key read from each showForm parameter map; its integer value is compared against ShowType
	 * values to decide where the opened page is placed in the main view.
	 */
	private static final String ORIGIN_SHOWTYPE = "originShowType";
	public static final String CTSY_RETURNTOPARENTDATA = "ctsyReturnToParentData";
	public static final String CTSY_RETURNTOPARENTDATA_CLASSNAME = "ctsyReturnToParentDataClassName";
	/**
	 * Target tab key used for main-view tabs when the tile menu is off; MAIN_VIEW_TAB replaces it
	 * when the tile menu is on.
	 */
	private static final String SUB_MAIN_TAB = "_submaintab_";
	private static final String MAIN_VIEW_TAB = "tabap";

	/**
	 * Returns null when the show parameter belongs to the current tenant, so nothing is relayed.
	 * Otherwise it returns a JSON array of client commands. The view's show parameter must
	 * implement ICtsyShowParameter, or the cast throws ClassCastException.
	 */
	public String batchInvokeAction(IFormView view, String dataParams, Map<String, Object> actionParams) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "batchInvokeAction")) {
			span.addTag("dataParams", dataParams);
			span.addLocaleTag("actionParams", actionParams);
			ICtsyShowParameter showParameter = (ICtsyShowParameter) view.getFormShowParameter();
			if (CtsyListShowParameter.isSelfTenant(showParameter))
				return null;
			// Matches only when the first call in dataParams is a loadData call with an empty key,
			// written in exactly this order and spacing. It then marks the local page cache with
			// bos_open_done.
			String loaddata = "[{\"key\":\"\",\"methodName\":\"loadData\"";
			if (dataParams.startsWith(loaddata)) {
				view.getPageCache().put("bos_open_done", "true");
			}

			String remoteJsonString = relayToRemoteTenantRequest(dataParams, actionParams, view.getFormShowParameter());
			span.addTag("remoteJsonString", remoteJsonString);
			// A plain substring check on the whole reply; an unknown remote method yields an empty
			// command list instead of the remote error text.
			if (remoteJsonString.contains("No such accessible method")) {
				return "[]";
			}

			// A non-empty result from close handling is returned as it is, and it skips show-form
			// interception and the final id mapping here. The hyperlink branch of that method does
			// its own id mapping.
			String closeFirstCtsyJson = closeFirstCtsyPageHandle(view, remoteJsonString, dataParams);
			if (!StringUtils.isEmpty(closeFirstCtsyJson)) {
				return closeFirstCtsyJson;
			}

			// Interception runs first because it creates new local page ids and rewrites pageId
			// fields; only afterwards are leftover remote ids of this view and its remote parents
			// mapped back.
			remoteJsonString = interceptShowFormAction(view, remoteJsonString);
			remoteJsonString = remotePageIdReplaceWithPageId(view, remoteJsonString);

			span.addTag("lastremoteJsonString", remoteJsonString);
			return remoteJsonString;
		}
	}

	/**
	 * 将执行的Action转发到异地租户
	 */
	private String relayToRemoteTenantRequest(String dataParams, Map<String, Object> actionParams,
			FormShowParameter showParameter) {
		// 回传数据中将本地PageId替换为远程PageId
		dataParams = pageIdReplaceWithRemotePageId(dataParams);
		// 转发到所在的异地
		ICtsyShowParameter formShowParameter = (ICtsyShowParameter) showParameter;
		// Tenant and account pick the remote side; remotePageId is "" when the page has no remote
		// counterpart yet.
		String tenantCode = formShowParameter.getTenantCode();
		String accountId = formShowParameter.getAccountId();

		String remotePageId = showParameter.getCustomParams().get("remotePageId") == null ? ""
				: (String) showParameter.getCustomParams().get("remotePageId");

		// The body sent is {"params":{method, pageId, appId, dataParams, actionParams}}, and the
		// same shape is used for both transports.
		Map<String, Object> params = new HashMap<>(5);
		params.put("method", "batchInvokeAction");
		params.put("pageId", remotePageId);
		params.put("appId", showParameter.getServiceAppId());
		params.put("dataParams", dataParams);
		params.put("actionParams", actionParams);

		Map<String, Object> paramsTemp = new HashMap<>(1);
		paramsTemp.put("params", params);
		String ret = "";
		// Defaults to the web API route when the flag is absent; createCtsyShowParameter copies
		// this flag onto every child page so children use the same transport.
		boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true
				: (boolean) showParameter.getCustomParams().get("callWebApi");
		if (callWebApi) {
			Object resultMap = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId,
					"/v2/ctsy/ctform/handle", paramsTemp);
			// ret stays "" unless the reply is a map whose data entry is a String; callers then
			// see an empty string rather than null.
			if ((resultMap instanceof Map) && (((Map<?, ?>) resultMap).get("data") instanceof String)) {
				ret = (String) ((Map<?, ?>) resultMap).get("data");
			}
		} else {
			String result = CtsyApiDispatchServiceHelper.post(tenantCode, accountId, "v2/ctsy/ctform/handle",
					SerializationUtils.toJsonString(paramsTemp));
			// The post route returns raw JSON text, so it is parsed into a Map before data is
			// read.
			Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result,
					Map.class);
			if (openApiResult.get("data") instanceof String) {
				ret = (String) openApiResult.get("data");
			}
		}

		return ret;
	}

	/**
	 * 拦截异地返回的打开新页面指令（showForm、openWindow），改为在本租户中打开
	 */
	private String interceptShowFormAction(IFormView formView, String ctsyJsonString) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "interceptShowFormAction")) {
			// Replies without a showForm or openWindow command are returned untouched without
			// being parsed.
			if (!ctsyJsonString.contains("\"a\":\"showForm\"") && !ctsyJsonString.contains("\"a\":\"openWindow\""))
				return ctsyJsonString;

			FormShowParameter showParameter = formView.getFormShowParameter();
			IFormView mainview = formView.getMainView();
			IFormView appView = getAppView(formView);
			TileTabUtil tileTabUtil = new TileTabUtil(formView.getMainView(), showParameter.getPageId());
			boolean enableTileMenu = tileTabUtil.enableTileMenu();
			// When the tile menu is off and an app view exists for the main page, that app view
			// becomes the target for new-tab commands in place of the main view.
			if (enableTileMenu == false && appView != null) {
				mainview = appView;
			}

			ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) SerializationUtils
					.fromJsonString(ctsyJsonString, ArrayList.class);
			for (Map<String, Object> object : arrayList) {
				// A sendDynamicFormAction wraps per-page action lists; each showForm or openWindow
				// inside is rewritten in place. The wrapper's pageId is pointed at the main view
				// when the origin show type is MainNewTabPage.
				if (object.get("a") != null && "sendDynamicFormAction".equals(object.get("a"))) {
					ArrayList<Map<String, Object>> pList = (ArrayList<Map<String, Object>>) object.get("p");
					for (Map<String, Object> pMap : pList) {// sendDynamicFormAction中的actionList
						ArrayList<Map<String, Object>> actionList = (ArrayList<Map<String, Object>>) pMap
								.get("actions");
						// Virtual-tab commands are gathered here and appended after the inner
						// loop, because adding to actionList while iterating it would throw
						// ConcurrentModificationException.
						ArrayList<Map<String, Object>> actionListTemp = new ArrayList<>(1);
						for (Map<String, Object> actionMap : actionList) {
							int originShowType = createCtsyShowParameter(span, formView, mainview, actionMap,
									enableTileMenu);
							if (originShowType == ShowType.MainNewTabPage.getValue() && mainview != null) {
								pMap.put("pageId", mainview.getPageId());
							}

							Map<String, Object> addVirtualTab = getVirtualTabMap(formView, appView, actionMap,
									enableTileMenu);
							if (addVirtualTab != null) {
								actionListTemp.add(addVirtualTab);
							}

						}

						if (actionListTemp != null && actionListTemp.size() > 0) {
							actionList.addAll(actionListTemp);
						}

					}
				}

				// Also applied to every top-level command; for commands other than showForm or
				// openWindow it returns 0 and changes nothing.
				int originShowType = createCtsyShowParameter(span, formView, mainview, object, enableTileMenu);

				// 如果是在主界面新标签页打开，则将action拼装到一个新的sendDynamicFormAction的指令中
				if (originShowType == ShowType.MainNewTabPage.getValue() && mainview != null) {
					List<Map<String, Object>> actionList = new ArrayList<>(2);

					Map<String, Object> addVirtualTab = getVirtualTabMap(formView, appView, object, enableTileMenu);
					if (addVirtualTab != null) {
						actionList.add(addVirtualTab);
					}

					actionList.add(object);
					Map<String, Object> arg = new HashMap<>(2);
					arg.put("pageId", mainview.getPageId());
					arg.put("actions", actionList);

					Map<String, Object> commandMain = new HashMap<>(2);
					commandMain.put("a", "sendDynamicFormAction");
					commandMain.put("p", Collections.singletonList(arg));
					return SerializationUtils.toJsonString(Collections.singletonList(commandMain));

				} else if (originShowType == ShowType.InCurrentForm.getValue() && mainview != null) {
					return SerializationUtils.toJsonString(Collections.singletonList(object));
				}

			}

			// Otherwise the whole list is re-serialized with the in-place edits made above.
			ctsyJsonString = SerializationUtils.toJsonString(arrayList);
		}

		return ctsyJsonString;

	}

	/**
	 * Builds one local show parameter for each map in the command's p list. A list parameter is
	 * built when billFormId is set, else a form parameter. Each is cached under its new page id,
	 * and pMap's pageId is rewritten to that id. Returns InCurrentForm if any map qualified for
	 * it, otherwise the origin show type of the last map, and 0 for other commands.
	 */
	private int createCtsyShowParameter(EntityTraceSpan span, IFormView formView, IFormView mainview,
			Map<String, Object> object, boolean enableTileMenu) {

		if (object.get("a") != null && ("showForm".equals(object.get("a")) || "openWindow".equals(object.get("a")))) {
			int originShowType = 0;
			boolean hasInCurrentForm = false;

			ArrayList<Object> pList = (ArrayList<Object>) object.get("p");
			for (Object obj : pList) {

				if (!(obj instanceof Map))
					continue;
				Map<String, Object> pMap = (Map<String, Object>) obj;
				// Missing keys become "", so a map without billFormId falls through to a form
				// parameter built from formId.
				String pageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");
				String formId = pMap.get("formId") == null ? "" : (String) pMap.get("formId");
				String billFormId = pMap.get("billFormId") == null ? "" : (String) pMap.get("billFormId");
				String appId = pMap.get("appId") == null ? "" : (String) pMap.get("appId");

				String caption = "";
				Map<String, String> captionMap = (Map<String, String>) pMap.get("caption");
				if (captionMap != null) {
					// caption is taken for the request's language; if that language has no entry
					// it is null, and the caption is then not set.
					caption = captionMap.get(RequestContext.get().getLang().name());
				}

				FormShowParameter formShowParameter = null;
				FormShowParameter showParameter = formView.getFormShowParameter();
				ICtsyShowParameter ctsyShowParameter = (ICtsyShowParameter) showParameter;
				if (StringUtils.isNotEmpty(billFormId)) {
					formShowParameter = new CtsyListShowParameter(ctsyShowParameter.getTenantCode(),
							ctsyShowParameter.getAccountId(), billFormId);
				} else {
					formShowParameter = new CtsyFormShowParameter(ctsyShowParameter.getTenantCode(),
							ctsyShowParameter.getAccountId(), formId);
				}

				boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true
						: (boolean) showParameter.getCustomParams().get("callWebApi");
				// Every rewritten parameter map gets a nonce for the remote tenant and account,
				// computed with the same transport flag.
				pMap.put("ctsynonce", CtsyListShowParameter.getCtsynonce(ctsyShowParameter.getTenantCode(),
						ctsyShowParameter.getAccountId(), callWebApi));

				if ("openWindow".equals(object.get("a"))) {
					// For openWindow, the new local page id is recorded against the remote page id
					// so the pair can be looked up later.
					CtsyListShowParameter.saveCacheCtsyPageId(formShowParameter.getPageId(), pageId);
				}

				boolean existsPageId = false;
				String remotePageId = showParameter.getCustomParam("remotePageId") == null ? ""
						: (String) showParameter.getCustomParam("remotePageId");
				// If the remote page being opened is the one this view already shows, the new
				// parameter reuses this view's page id and parent. The page is then replaced
				// locally instead of nested, and existsPageId allows InCurrentForm below. Example:
				// this view has remotePageId R1 and the reply opens R1, so the new parameter takes
				// this view's local page id.
				if (StringUtils.isNotEmpty(remotePageId) && remotePageId.equals(pageId)) {
					formShowParameter.setPageId(showParameter.getPageId());
					formShowParameter.setParentPageId(showParameter.getParentPageId());
					pMap.put("parentPageId", formShowParameter.getParentPageId());
					existsPageId = true;
				} else {
					formShowParameter.setParentPageId(showParameter.getPageId());
				}

				// Both values come from the same call with an empty path, so imageurl and
				// fileserver hold the same URL.
				String imageFullUrl = UrlService.getCheckAuthImageUrl("");
				String fileServerUrl = UrlService.getCheckAuthImageUrl("");
				pMap.put("imageurl", imageFullUrl);
				pMap.put("fileserver", fileServerUrl);

				formShowParameter.setRootPageId(showParameter.getRootPageId());
				formShowParameter.setSessionId(showParameter.getSessionId());
				formShowParameter.setAppId(showParameter.getAppId());
				if (StringUtils.isNotEmpty(appId)) {
					formShowParameter.setCustomParam("ServiceAppId", appId);
				}
				// 标题
				if (StringUtils.isNotEmpty(caption)) {
					formShowParameter.setCaption(caption);
				}

				// Stores the remote id and transport flag on the child, so later relays from that
				// page target the right remote page.
				formShowParameter.setCustomParam("remotePageId", pageId);
				formShowParameter.setCustomParam("callWebApi", callWebApi);
				// 打开外租户时，FormShowParamter中增加FormConfig属性
				FormConfig formConfig = new FormConfig();
				formConfig.setEntityTypeId(formId);
				if (StringUtils.isNotEmpty(caption)) {
					formConfig.setCaption(new LocaleString(caption));
				}

				formShowParameter.setFormConfig(formConfig);
				// The serialized parameter is cached under the new page id and registered under
				// the root page, so the session can resolve the page when the client opens it.
				// saveChanges persists the cache entry.
				IPageCache cache = SessionManager.getCurrent().getPageCache(formShowParameter.getPageId());
				RootPageCache.addPageId(showParameter.getRootPageId(), formShowParameter.getPageId());
				formShowParameter.setCacheExpireTime(System.currentTimeMillis());
				cache.put(FormShowParameter.class.getSimpleName(), formShowParameter.toString());
				cache.saveChanges();
				span.addTag("pageId", formShowParameter.getPageId());
				span.addTag("remotePageId", pageId);
				span.addTag("rootPageId", showParameter.getRootPageId());
				span.addTag("billFormId", billFormId);
				span.addTag("formId", formId);
				// The client now opens the local page id; the remote id survives only inside
				// remotePageId.
				pMap.put("pageId", formShowParameter.getPageId());

				originShowType = pMap.get(ORIGIN_SHOWTYPE) == null ? 0 : (int) pMap.get(ORIGIN_SHOWTYPE);
				// For main-new-tab opens, openStyle is replaced. The target is the main view's tab
				// (tabap with tile menu, else _submaintab_), and the show type is NewTabPage. The
				// one exception is a remote InCurrentForm request for a page this view already
				// shows.
				if (originShowType == ShowType.MainNewTabPage.getValue() && mainview != null) {
					String targetKey = SUB_MAIN_TAB;
					if (enableTileMenu) {
						targetKey = MAIN_VIEW_TAB;
					}

					Object pOpenStyle = pMap.get("openStyle");
					int showType = ShowType.NewTabPage.getValue();
					if (pOpenStyle instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, Object> openStyle = (Map<String, Object>) pOpenStyle;
						Object pShowType = openStyle.get("showType");
						if ((pShowType instanceof Integer)
								&& ((Integer) pShowType == ShowType.InCurrentForm.getValue())) {
							if (existsPageId) {
								showType = ShowType.InCurrentForm.getValue();
								hasInCurrentForm = true;
							}
						}
					}

					Map<String, Object> openStyle = new HashMap<>(2);
					openStyle.put("showType", showType);
					openStyle.put("targetKey", targetKey);
					pMap.put("openStyle", openStyle);
					pMap.put("mainPageId", mainview.getPageId());
				}
			}

			return hasInCurrentForm ? ShowType.InCurrentForm.getValue() : originShowType;
		}

		return 0;
	}

	/**
	 * 父页面为本租户页面时，异地页面的关闭指令在本地单独处理。
	 */
	private String closeFirstCtsyPageHandle(IFormView view, String remoteJsonString, String dataParams) {
		// Acts only when the parent view exists and is a local page; remote parents get the reply
		// unchanged and this returns null.
		IFormView parentView = getParentViewNoPlugin(view);

		if (parentView != null && !(parentView.getFormShowParameter() instanceof ICtsyShowParameter)) {
			String release = "[{\"key\":\"\",\"methodName\":\"release\"";
			// Triggers on a remote closeWindow or closeBrowserPage command, or when the outgoing
			// call list starts with a release call.
			if (remoteJsonString.contains("\"a\":\"closeWindow\"")
					|| remoteJsonString.contains("\"a\":\"closeBrowserPage\"") || dataParams.startsWith(release)) {
				ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) SerializationUtils
						.fromJsonString(remoteJsonString, ArrayList.class);
				// Return data is delivered to the parent before any close, and its command is
				// removed from arrayList.
				setReturnToParentData(view, remoteJsonString, arrayList);

				String hyperLinkClick = "\"methodName\":\"hyperLinkClick\"";
				// For a hyperlink click, the first close command is dropped and the rest is
				// returned with local page ids, so the local view stays open.
				if (dataParams.contains(hyperLinkClick)) {
					for (Map<String, Object> object : arrayList) {
						if (object.get("a") != null && ("closeWindow".equals(object.get("a"))
								|| "closeBrowserPage".equals(object.get("a")))) {
							arrayList.remove(object);
							// The break is required: removing from arrayList during the for-each
							// would throw on the next iteration.
							break;
						}
					}

					remoteJsonString = SerializationUtils.toJsonString(arrayList);
					remoteJsonString = remotePageIdReplaceWithPageId(view, remoteJsonString);
					return remoteJsonString;
				} else {
					// In every other case the local view closes itself, and its own action results
					// replace the remote reply.
					view.close();
					List<Object> actionResult = view.getActionResult();
					List<Object> results = new ArrayList<>();
					results.addAll(actionResult);
					return SerializationUtils.toJsonString(results);
				}
			}
		}

		return null;
	}

	/**
	 * Replaces this view's remote page id with its local page id throughout the JSON. It then
	 * repeats for each parent while the parent is also a cross-tenant page, and stops at the first
	 * local parent or when there is none.
	 */
	private String remotePageIdReplaceWithPageId(IFormView formView, String ctsyJsonString) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "service.remotePageIdReplaceWithPageId")) {
			String remotePageId = formView.getFormShowParameter().getCustomParams().get("remotePageId") == null ? ""
					: (String) formView.getFormShowParameter().getCustomParams().get("remotePageId");
			span.addTag("pageId", formView.getFormShowParameter().getPageId());
			span.addTag("remotePageId", remotePageId);
			if (StringUtils.isNotEmpty(remotePageId)) {
				ctsyJsonString = ctsyJsonString.replaceAll(remotePageId, formView.getFormShowParameter().getPageId());
			}

			IFormView parentView = getParentViewNoPlugin(formView);
			if (parentView == null || !(parentView.getFormShowParameter() instanceof ICtsyShowParameter))
				return ctsyJsonString;

			ctsyJsonString = remotePageIdReplaceWithPageId(parentView, ctsyJsonString);
		}

		return ctsyJsonString;
	}

	/**
	 * dataParams is a JSON array of calls. For a call whose postData list has at least three
	 * entries, the third is a map keyed by child page ids. Each key whose session show parameter
	 * carries a remotePageId is replaced everywhere in dataParams. Example: postData [a, b,
	 * {"P1":{...}}], and P1's parameter has remotePageId R9, so every P1 in the string becomes R9.
	 */
	private String pageIdReplaceWithRemotePageId(String dataParams) {
		List<Map<String, Object>> params = (List<Map<String, Object>>) SerializationUtils.fromJsonString(dataParams,
				List.class);
		for (Map<String, Object> param : params) {
			Object postData = param.get("postData");
			if (!(postData instanceof List))
				continue;
			List<Map<String, Object>> postDatas = (List<Map<String, Object>>) postData;
			if (postDatas.size() <= 2)
				continue;

			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "service.pageIdReplaceWithRemotePageId")) {
				Map<String, Object> childFormStates = postDatas.get(2);
				// An empty or null third entry means no child pages, so the call is skipped.
				if (childFormStates == null || childFormStates.size() == 0) {
					continue;
				}

				for (Map.Entry<String, Object> childFormState : childFormStates.entrySet()) {
					String pageId = childFormState.getKey();
					FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
					// Page ids unknown to the current session are left as they are.
					if (showParameter == null) {
						continue;
					}

					span.addTag("showParameter", showParameter.toString());
					String remotePageId = showParameter.getCustomParams().get("remotePageId") == null ? ""
							: (String) showParameter.getCustomParams().get("remotePageId");
					if (StringUtils.isNotEmpty(remotePageId)) {
						span.addTag("pageId", pageId);
						span.addTag("remotePageId", remotePageId);
						dataParams = dataParams.replaceAll(pageId, remotePageId);
					}
				}
			}
		}

		return dataParams;
	}

	/**
	 * Finds the first ctsyReturnToParentData command whose first parameter's pageId is this view's
	 * page id. It passes the payload to the parent and removes that command from arrayList.
	 * Commands for other pages are ignored.
	 */
	private void setReturnToParentData(IFormView view, String ctsyJsonString,
			ArrayList<Map<String, Object>> arrayList) {
		if (!ctsyJsonString.contains("\"a\":\"" + CTSY_RETURNTOPARENTDATA + "\""))
			return;

		for (Map<String, Object> object : arrayList) {
			if (object.get("a") == null || !CTSY_RETURNTOPARENTDATA.equals(object.get("a")))
				continue;

			if (!(object.get("p") instanceof List))
				continue;
			List pList = (List) object.get("p");

			Map pMap = (Map) pList.get(0);
			String clPageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");
			// Skips entries with an empty pageId or one belonging to a different page.
			if (!StringUtils.isNotEmpty(clPageId) || !clPageId.equals(view.getPageId())) {
				continue;
			}

			String returnToParentDataClassName = pMap.get(CTSY_RETURNTOPARENTDATA_CLASSNAME) == null ? ""
					: (String) pMap.get(CTSY_RETURNTOPARENTDATA_CLASSNAME);
			String returnToParentData = pMap.get(CTSY_RETURNTOPARENTDATA) == null ? ""
					: (String) pMap.get(CTSY_RETURNTOPARENTDATA);

			try {
				// Only the platform's own types and the JDK's plain values, maps and collections are
				// read back; any other class named by the reply is refused before it is initialized.
				Class<?> type = Class.forName(returnToParentDataClassName, false, ClassLoader.getSystemClassLoader());
				if (!returnToParentDataClassName.startsWith("kd.") && !(returnToParentDataClassName.startsWith("java.")
						&& (CharSequence.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type)
								|| Boolean.class == type || Map.class.isAssignableFrom(type)
								|| Collection.class.isAssignableFrom(type)))) {
					throw new IllegalArgumentException(returnToParentDataClassName);
				}
				// The payload JSON is read back as the named class; if reading fails for any
				// reason, the catch passes the raw JSON string to the parent instead.
				Object obj = SerializationUtils.fromJsonString(returnToParentData,
						ClassUtils.forName(returnToParentDataClassName, ClassLoader.getSystemClassLoader()));
				view.returnDataToParent(obj);
			} catch (Exception e) {
				view.returnDataToParent(returnToParentData);
				log.error("Serialization returns a parent information exception: ", e);
			}

			// Removal is followed by an immediate return, so the for-each never advances past a
			// modified list.
			arrayList.remove(object);
			return;
		}
	}

	/**
	 * Returns null for a null view; otherwise it looks up the parent by the show parameter's
	 * parentPageId without loading plugins.
	 */
	private IFormView getParentViewNoPlugin(IFormView formView) {
		if (formView != null) {
			return formView.getViewNoPlugin(formView.getFormShowParameter().getParentPageId());
		}
		return null;
	}

	/**
	 * The app view is found in the session under the app id followed by the main page id, for
	 * example app id a and main page m give the key am. Null is returned when there is no main
	 * view or no matching view with a page id.
	 */
	private IFormView getAppView(IFormView formView) {
		if (formView.getMainView() == null || StringUtils.isEmpty(formView.getMainView().getPageId())) {
			return null;
		}

		String mainPageId = formView.getMainView().getPageId();

		IFormView appView = SessionManager.getCurrent()
				.getViewNoPlugin(formView.getFormShowParameter().getAppId() + mainPageId);
		if (appView != null && !StringUtils.isEmpty(appView.getPageId())) {

			return appView;
		}

		return null;
	}

	/**
	 * 主界面为首页且未启用平铺菜单时，生成在首页页签中添加虚拟页签的指令。
	 */
	private Map<String, Object> getVirtualTabMap(IFormView formView, IFormView appView, Map<String, Object> object,
			boolean enableTileMenu) {
		// Returns a command only when the tile menu is off, an app view exists and the main view's
		// form id is home_page; otherwise null.
		if (enableTileMenu == false && appView != null) {
			IFormView mainView = formView.getMainView();

			boolean isHomepageForm = false;
			if (mainView != null && mainView.getFormShowParameter() != null) {
				isHomepageForm = "home_page".equals(mainView.getFormShowParameter().getFormId());
			}

			if (isHomepageForm) {
				// Only the first parameter map is used. Both callers run createCtsyShowParameter
				// first, so its pageId is already the local page id.
				ArrayList<Map<String, Object>> pList = (ArrayList<Map<String, Object>>) object.get("p");
				if (!(pList.get(0) instanceof Map))
					return null;

				Map<String, Object> pMap = pList.get(0);
				String pageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");

				String caption = "";
				Map<String, String> captionMap = (Map<String, String>) pMap.get("caption");
				if (captionMap != null) {
					caption = captionMap.get(RequestContext.get().getLang().name());
				}

				// Without a page id no tab can be added, so null is returned and the caller adds
				// nothing.
				if (StringUtils.isEmpty(pageId)) {
					return null;
				}

				// Builds a sendDynamicFormAction for the main page that calls addVirtualTab on the
				// homepagetabap control, with pageId, appId and the caption as tabName.
				String method = "addVirtualTab";
				Map<String, Object> parentMap = new HashMap<>();
				parentMap.put("methodname", method);
				parentMap.put("key", "homepagetabap");

				Map<String, String> params = new HashMap<>();
				params.put("pageId", pageId);
				params.put("appId", formView.getFormShowParameter().getAppId());
				params.put("tabName", caption);

				List argList = new ArrayList<>();
				argList.add(params);

				parentMap.put("args", argList);
				Map<String, Object> invokeControlMethod = new HashMap<>();
				invokeControlMethod.put("a", "InvokeControlMethod");
				invokeControlMethod.put("p", Collections.singletonList(parentMap));
				Map<String, Object> arg = new HashMap<>(2);
				arg.put("pageId", mainView.getPageId());
				arg.put("actions", Collections.singletonList(invokeControlMethod));

				Map<String, Object> commandMain = new HashMap<>(2);
				commandMain.put("a", "sendDynamicFormAction");
				commandMain.put("p", Collections.singletonList(arg));
				return commandMain;
			}
		}

		return null;
	}

}
