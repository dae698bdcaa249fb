// Stand-in for the host platform's builder of default and permission list filters.
package kd.bos.entity.filter;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class PermissionFilterUtil {
	/** billstatus = C (approved) when the entity has a bill status. */
	public static QFilter getApprovedFilter(EntityType type) {
		return type != null && type.findProperty("billstatus") != null ? new QFilter("billstatus", "=", "C") : null;
	}

	/** enable = 1 when the entity has an enable flag. */
	public static QFilter getUsedFilter(EntityType type) {
		return type != null && type.findProperty("enable") != null ? new QFilter("enable", "=", "1") : null;
	}

	public static MainOrgProp getMainOrgProp(MainEntityType type) {
		String mainOrg = type == null ? null : type.getMainOrg();
		return mainOrg == null ? null : (MainOrgProp) type.findProperty(mainOrg);
	}

	/** The demo data defines no special data permissions. */
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNumber, String permItem) {
		return null;
	}

	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNumber, String permItem,
			ITimeService timeService, IUserService userService) {
		return getSpecialDataPermissionFilter(appId, entityNumber, permItem);
	}
}
