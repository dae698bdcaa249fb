// Stand-in for the host platform's business data service: loads demo rows as DynamicObjects.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostRows;

public class BusinessDataServiceHelper {
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (Map<String, Object> row : QueryServiceHelper.query(entityName, filters, -1)) {
			result.put(row.get("id"), toObject(row, QueryServiceHelper.fields(selectFields), null));
		}
		return result;
	}

	/** The first row passing the filters, with all its fields, or null. */
	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		List<Map<String, Object>> rows = QueryServiceHelper.query(entityName, filters, 1);
		return rows.isEmpty() ? null : toObject(rows.get(0), null, null);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingleFromCache(pk, entityName, null);
	}

	/** The row with the primary key, with the selected fields (all when null), or null. */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
		Map<String, Object> row = QueryServiceHelper.row(entityName, pk);
		return row == null ? null : toObject(row, selectFields == null ? null : QueryServiceHelper.fields(selectFields), null);
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
		return loadSingleFromCache(pk, entityName, selectFields);
	}

	/** The rows carry their references' ids; the referenced objects are not loaded here. */
	public static void loadRefence(DynamicObject[] objs, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
	}

	public static DynamicObject[] load(Object[] pks, MainEntityType type) {
		List<DynamicObject> result = new ArrayList<>();
		for (Object pk : pks) {
			Map<String, Object> row = QueryServiceHelper.row(type.getName(), pk);
			if (row != null) {
				result.add(toObject(row, null, type));
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	private static DynamicObject toObject(Map<String, Object> row, List<String> fields, MainEntityType type) {
		if (type != null) {
			return HostRows.toObject(row, type, true);
		}
		DynamicObject obj = type == null ? new DynamicObject() : new DynamicObject(type);
		obj.set("id", row.get("id"));
		for (String field : fields == null ? row.keySet() : fields) {
			obj.set(field, row.get(field));
		}
		if (obj.get("id") instanceof Integer) {
			obj.set("id", ((Integer) obj.get("id")).longValue());
		}
		return obj;
	}
}
