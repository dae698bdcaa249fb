// Stand-in for the host platform's DynamicObject JSON serializer: the values of the type's properties, as JSON.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DcJsonSerializer {
	private final DynamicObjectSerializationBinder binder;

	public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
		this.binder = binder;
	}

	/** Locale values are always written whole. */
	public void setIsLocaleValueFull(boolean localeValueFull) {
	}

	public String serializeToString(Object dataEntity, Object option) {
		return JSON.toJSONString(toMap((DynamicObject) dataEntity));
	}

	public Object deserializeFromString(String json, Object option) {
		return fromMap(JSON.parseObject(json), binder.getType());
	}

	private static Map<String, Object> toMap(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
			Object value = obj.get(p.getName());
			if (value instanceof DynamicObject) {
				value = toMap((DynamicObject) value);
			} else if (value instanceof DynamicObjectCollection) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(toMap(row));
				}
				value = rows;
			}
			map.put(p.getName(), value);
		}
		return map;
	}

	private static DynamicObject fromMap(JSONObject map, DynamicObjectType type) {
		DynamicObject obj = new DynamicObject(type);
		for (IDataEntityProperty p : type.getProperties()) {
			Object value = map.get(p.getName());
			if (value instanceof JSONObject && p instanceof DynamicComplexProperty) {
				value = fromMap((JSONObject) value, (DynamicObjectType) ((DynamicComplexProperty) p).getComplexType());
			} else if (value instanceof JSONArray && p instanceof DynamicCollectionProperty) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
				DynamicObjectCollection rows = new DynamicObjectCollection(itemType, obj);
				for (Object row : (JSONArray) value) {
					rows.add(fromMap((JSONObject) row, itemType));
				}
				value = rows;
			} else if (value != null && p.getPropertyType() != null && !p.getPropertyType().isInstance(value)) {
				value = map.getObject(p.getName(), p.getPropertyType());
			}
			obj.set(p.getName(), value);
		}
		return obj;
	}
}
