/*
 * Builds the organization filter of a list isolated by organization. The filtered field is the
 * permission dimension field when the entity controls rights by dimension, else its main
 * organization field. The organizations selected on the list are used as they are. With none
 * selected and no organization condition in the query, the list falls back to the user's current
 * organization, which becomes the list's new selection. With none selected but an organization
 * condition in the query, that condition decides and no extra filter is added. The assist
 * dimension's condition is part of the user's query already, so it adds nothing here.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;

public class MainOrgFilterUtil {

	private MainOrgFilterUtil() {
		throw new IllegalStateException("MainOrgFilterUtil Utility class");
	}

	public static MainOrgFilterResult getMainOrgQFilter(MainEntityType entityType, MainOrgProp mainOrgProp,
			String dimFld, String dimAssistFld, boolean isDim, String entityTypeId, String appId,
			boolean notExistsOrNoLimit, List<Long> selectedOrgIds, ControlFilter dimAssist) {
		MainOrgFilterResult result = new MainOrgFilterResult();
		String orgField = isDim ? dimFld : (mainOrgProp == null ? null : mainOrgProp.getName());
		if (StringUtils.isBlank(orgField)) {
			return result;
		}
		List<Long> orgIds = selectedOrgIds;
		if (orgIds == null || orgIds.isEmpty()) {
			if (!notExistsOrNoLimit) {
				return result;
			}
			orgIds = new ArrayList<>(1);
			orgIds.add(RequestContext.get().getOrgId());
			result.setNewMainOrgIds(true);
		}
		result.setMainOrgIds(orgIds);
		result.setMainOrgFilter(new QFilter(orgField, "in", orgIds));
		return result;
	}
}
