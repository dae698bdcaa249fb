// Stand-in for the host platform's business data service: loads demo rows as DynamicObjects.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (Map<String, Object> row : QueryServiceHelper.query(entityName, filters, -1)) {
			DynamicObject obj = new DynamicObject();
			obj.set("id", row.get("id"));
			for (String field : QueryServiceHelper.fields(selectFields)) {
				obj.set(field, row.get(field));
			}
			result.put(row.get("id"), obj);
		}
		return result;
	}
}
