// Stand-in for the host platform's filter helper: special data permissions of an entity.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class FilterUtil {
	public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService,
			String appId, String entityNumber) {
		List<QFilter> filters = new ArrayList<>();
		QFilter filter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityNumber, null, timeService, userService);
		if (filter != null) {
			filters.add(filter);
		}
		return filters;
	}
}
