/*
 * Builds the organization filter of a list isolated by organization. The filtered field is the
 * permission dimension field when the entity controls rights by dimension, else its main
 * organization field. The organizations selected on the list are used as they are. With none
 * selected the query's own organization condition, or the user's rights when it has none, decide
 * and no extra filter is added. The assist
 * dimension's condition is part of the user's query already, so it adds nothing here.
 */
package kd.bos.mvc.list;

import java.util.List;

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
		if (selectedOrgIds == null || selectedOrgIds.isEmpty()) {
			return result;
		}
		result.setMainOrgIds(selectedOrgIds);
		result.setMainOrgFilter(new QFilter(orgField, "in", selectedOrgIds));
		return result;
	}
}
