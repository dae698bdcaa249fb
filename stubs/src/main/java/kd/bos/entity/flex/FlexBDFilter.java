// Stand-in for the host platform's flex-field filter conversion: this host has no flex fields, so filters stay as they are.
package kd.bos.entity.flex;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class FlexBDFilter {
	public static List<QFilter> convertFlexFilter(List<QFilter> filters, IDataEntityType entityType) {
		return filters;
	}
}
