// Stand-in for the host platform's cached business data reader over the demo rows.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.HostRows;

public class BusinessDataReader {
	/** The rows with these primary keys, keyed by the key as given; a key with no row is absent. */
	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (Object pk : pks) {
			DynamicObject[] found = BusinessDataServiceHelper.load(new Object[] { pk }, type);
			if (found.length > 0) {
				result.put(pk, found[0]);
			}
		}
		return result;
	}

	/** The rows carry their references' ids; the referenced objects are not loaded here. */
	public static void loadRefence(DynamicObject[] objs, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
	}

	/** The row with the primary key as a data object of the type, or null when there is none. */
	public static DynamicObject read(Object pk, DynamicObjectType type, boolean loadReferenceData) {
		Map<String, Object> row = HostRows.find(type.getName(), pk);
		return row == null ? null : HostRows.toObject(row, type, loadReferenceData);
	}
}
