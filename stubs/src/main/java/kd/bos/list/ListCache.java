// Stand-in for the host platform's list state kept in the page cache.
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IPageCache;

public class ListCache {
	private final IPageCache pageCache;
	private final String prefix;

	public ListCache(IPageCache pageCache) {
		this(pageCache, "billlistap");
	}

	public ListCache(IPageCache pageCache, String listKey) {
		this.pageCache = pageCache;
		this.prefix = listKey + ".";
	}

	String get(String key) {
		return pageCache == null ? null : pageCache.get(prefix + key);
	}

	void put(String key, Object value) {
		if (pageCache == null) {
			return;
		}
		if (value == null) {
			pageCache.remove(prefix + key);
		} else {
			pageCache.put(prefix + key, value instanceof String ? (String) value : JSON.toJSONString(value));
		}
	}

	public String getBillFormId() {
		return get("billFormId");
	}

	public void setBillFormId(String billFormId) {
		put("billFormId", billFormId);
	}

	public void setBillEntityId(String billEntityId) {
		put("billEntityId", billEntityId);
	}

	public String getSchemeId() {
		return get("schemeId");
	}

	public String getUserListColumnSettingCache() {
		return get("userListColumnSetting");
	}

	public String getRouteKey() {
		return get("routeKey");
	}

	public String getArchiveKey() {
		return get("archiveKey");
	}

	public String getDeleteConfirmMsg() {
		return get("deleteConfirmMsg");
	}

	public void setDeleteConfirmMsg(String msg) {
		put("deleteConfirmMsg", msg);
	}

	public Optional<Integer> getFilterMode() {
		String mode = get("filterMode");
		return mode == null ? Optional.empty() : Optional.of(Integer.valueOf(mode));
	}

	public boolean getIsQingViewAdded() {
		return Boolean.parseBoolean(get("isQingViewAdded"));
	}

	public void setIsQingViewAdded(boolean added) {
		put("isQingViewAdded", String.valueOf(added));
	}

	public List<Long> getSelectedMainOrgIds() {
		String ids = get("selectedMainOrgIds");
		return ids == null ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(ids, Long.class));
	}

	public void setSelectedMainOrgIds(List<Long> ids) {
		put("selectedMainOrgIds", ids);
	}

	public Set<String> getHeaderCannotReadSelectFields() {
		String fields = get("headerCannotReadSelectFields");
		return fields == null ? new HashSet<>() : new HashSet<>(JSON.parseArray(fields, String.class));
	}

	public void setFilterControlCannotReadSelectFields(Set<String> fields) {
		put("filterControlCannotReadSelectFields", fields);
	}

	public FilterParameter getListViewFilterParameter() {
		String value = get("listViewFilterParameter");
		return value == null ? null : JSON.parseObject(value, FilterParameter.class);
	}

	public boolean isExsitMainOrgQFilter() {
		return get("mainOrgQFilter") != null;
	}

	public boolean isExsitSpecialDataPermQFilter() {
		return get("specialDataPermQFilter") != null;
	}

	public boolean isExsitDataPermQFilters() {
		return get("dataPermQFilters") != null;
	}

	public boolean isExsitFieldControlRules() {
		return get("fieldControlRules") != null;
	}
}
