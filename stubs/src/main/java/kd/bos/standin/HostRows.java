// The host's mapping between demo rows and data objects of an entity type: fields typed, a basedata field as the
// referenced row (stored in the row as "<field>_id"), an entry as rows of its type.
package kd.bos.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class HostRows {
	private static final String DATE = "yyyy-MM-dd";

	/** The row of the entity whose "id" equals the key (compared as text), or null. */
	public static Map<String, Object> find(String entity, Object pk) {
		for (Map<String, Object> row : DemoData.rows(entity)) {
			if (pk != null && String.valueOf(pk).equals(String.valueOf(row.get("id")))) {
				return row;
			}
		}
		return null;
	}

	/** The row as a data object read from the database; referenced rows are loaded one level deep when asked. */
	@SuppressWarnings("unchecked")
	public static DynamicObject toObject(Map<String, Object> row, DynamicObjectType type, boolean loadReferences) {
		DynamicObject obj = new DynamicObject(type);
		for (IDataEntityProperty property : type.getProperties()) {
			String name = property.getName();
			if (property instanceof EntryProp) {
				DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
				for (Object entryRow : row.get(name) instanceof List ? (List<Object>) row.get(name) : new ArrayList<>()) {
					rows.add(toObject((Map<String, Object>) entryRow, ((EntryProp) property).getItemType(), loadReferences));
				}
			} else if (property instanceof BasedataProp) {
				obj.set(name, loadReferences ? reference((BasedataProp) property, row.get(name + "_id")) : null);
			} else if (row.get(name) != null) {
				obj.set(name, value(property.getPropertyType(), row.get(name)));
			}
		}
		obj.getDataEntityState().setFromDatabase(true);
		return obj;
	}

	/** The referenced row of a basedata field as a data object, or null. */
	public static DynamicObject reference(BasedataProp property, Object pk) {
		DynamicObjectType refType = property.getDynamicComplexPropertyType();
		Map<String, Object> row = pk == null || refType == null ? null : find(refType.getName(), pk);
		return row == null ? null : toObject(row, refType, false);
	}

	/** A value converted to the field's type; a date may be given as "yyyy-MM-dd" or as milliseconds. */
	public static Object value(Class<?> type, Object value) {
		if (value == null || type == null || type == Object.class || type.isInstance(value)) {
			return value;
		}
		if (Date.class.isAssignableFrom(type)) {
			try {
				return value instanceof Number ? new Date(((Number) value).longValue())
						: new SimpleDateFormat(DATE).parse(value.toString());
			} catch (ParseException e) {
				throw new IllegalArgumentException(value + " is not a date", e);
			}
		}
		return ConvertUtils.convert(value, type);
	}

	/** The data object as a demo row. */
	public static Map<String, Object> toRow(DynamicObject obj) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
			Object value = obj.get(property.getName());
			if (property instanceof EntryProp) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject entryRow : (DynamicObjectCollection) value) {
					rows.add(toRow(entryRow));
				}
				row.put(property.getName(), rows);
			} else if (!(property instanceof BasedataProp) && !row.containsKey(property.getName())) {
				row.put(property.getName(), value instanceof Date ? new SimpleDateFormat(DATE).format(value) : value);
			}
			if (property instanceof BasedataProp) {
				row.put(property.getName() + "_id", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : null);
			}
		}
		return row;
	}
}
