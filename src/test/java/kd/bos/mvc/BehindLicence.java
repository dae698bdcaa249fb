package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.servicehelper.portal.PortalMainFormServiceHelper;

/**
 * The host's licence stand-in refuses every page, so tests begin behind that check: a page is
 * opened as FormConfigFactory.createConfigInCurrentAppService opens it once the licence check has
 * passed (the form right is still checked), and then driven through the host's routes.
 */
public final class BehindLicence {

	private BehindLicence() {
	}

	/** The page's client config (with its pageId), or the cancelled config when the right is refused. */
	public static Map<String, Object> open(String showParameter, String userId) {
		RequestContext ctx = new RequestContext();
		ctx.setUserId(userId);
		RequestContext.set(ctx);
		try {
			FormShowParameter param = FormShowParameter.createFormShowParameter(JSON.parseObject(showParameter));
			Map<String, Object> config = param.createClientConfig(new HashMap<>());
			if (!param.isHasRight()) {
				FormConfigFactory.checkShowFormRightByUserID(param, config, Long.parseLong(userId));
			}
			if (config.get("cancel") != null) {
				return config;
			}
			if (PortalMainFormServiceHelper.getNewPortalForm().equals(param.getFormId())) {
				SessionManager.getCurrent().putMainPageId(param.getRootPageId(), param.getPageId());
			}
			RootPageCache.addPageId(param.getRootPageId(), param.getPageId());
			RootPageCache.addPageIdWithPid(param.getRootPageId(), param.getParentPageId(), param.getPageId());
			param.setCacheExpireTime(System.currentTimeMillis());
			IPageCache cache = new PageCache(param.getPageId());
			cache.put(FormShowParameter.class.getSimpleName(), param.toString());
			cache.put("bos_user_id_" + param.getPageId(), userId);
			cache.saveChanges();
			return config;
		} finally {
			SessionManager.reset();
			RequestContext.remove();
		}
	}

	public static String openPage(String showParameter, String userId) {
		return (String) open(showParameter, userId).get("pageId");
	}
}
