/*
 * The user's preferences of a list page: the grid's page size and the filter mode. store merges
 * them as JSON into the user setting "<profileKey>ListUserConfig", so a value not set here keeps
 * what was stored before.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ListUserConfig {

	private static final String LIST_USER_CONFIG = "ListUserConfig";

	private static final String PAGE_ROWS = "pageRows";

	private static final String FILTER_MODE = "filterMode";

	/**
	 * 0 means not set: the grid state reports 0 before the user picked a page size.
	 */
	private int pageRows;

	private Integer filterMode;

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	public void setFilterMode(Integer filterMode) {
		this.filterMode = filterMode;
	}

	@SuppressWarnings("unchecked")
	public void store(String profileKey) {
		if (StringUtils.isBlank(profileKey) || (pageRows <= 0 && filterMode == null)) {
			return;
		}
		long userId = RequestContext.get().getCurrUserId();
		String key = profileKey + LIST_USER_CONFIG;
		String oldSetting = UserConfigServiceHelper.getSetting(userId, key);
		Map<String, Object> setting = StringUtils.isBlank(oldSetting) ? new HashMap<>(2)
				: SerializationUtils.fromJsonString(oldSetting, Map.class);
		if (pageRows > 0) {
			setting.put(PAGE_ROWS, pageRows);
		}
		if (filterMode != null) {
			setting.put(FILTER_MODE, filterMode);
		}
		UserConfigServiceHelper.setSetting(userId, key, SerializationUtils.toJsonString(setting));
	}
}
