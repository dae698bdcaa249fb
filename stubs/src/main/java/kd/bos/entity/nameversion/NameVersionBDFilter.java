// Stand-in for the host platform's name-version filter conversion: this host keeps no name versions, so filters stay as they are.
package kd.bos.entity.nameversion;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class NameVersionBDFilter {
	public static List<QFilter> convertFilter(List<QFilter> filters, IDataEntityType entityType) {
		return filters;
	}
}
