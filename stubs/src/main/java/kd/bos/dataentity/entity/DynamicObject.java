// Stand-in for the host platform's dynamic data object: property values by name, typed by a DynamicObjectType.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable, JSONAware {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private DynamicObjectType type;
	private final DataEntityState state = new DataEntityState();

	public DynamicObject() {
	}

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DataEntityState getDataEntityState() {
		return state;
	}

	public void beginInit() {
	}

	public void endInit() {
	}

	public boolean containsProperty(String name) {
		return values.containsKey(name) || (type != null && type.getProperty(name) != null);
	}

	public Object get(String name) {
		Object value = values.get(name);
		if (value == null && type != null) {
			DynamicProperty p = type.getProperty(name);
			if (p instanceof DynamicCollectionProperty) {
				value = new DynamicObjectCollection(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), this);
				values.put(name, value);
			}
		}
		return value;
	}

	public Object get(IDataEntityProperty property) {
		return get(property.getName());
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void set(IDataEntityProperty property, Object value) {
		set(property.getName(), value);
	}

	public Object getPkValue() {
		return get(type != null && type.getPrimaryKey() != null ? type.getPrimaryKey().getName() : "id");
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		return value == null || value.toString().isEmpty() ? 0L : new BigDecimal(value.toString()).longValue();
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object rows = get(name);
		if (rows == null) {
			rows = new DynamicObjectCollection(null, this);
			set(name, rows);
		}
		return (DynamicObjectCollection) rows;
	}

	public ILocaleString getLocaleString(String name) {
		Object value = get(name);
		return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value.toString());
	}

	/** As JSON, a data object is the map of its values. */
	@Override
	public String toJSONString() {
		return JSON.toJSONString(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
