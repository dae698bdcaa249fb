// Stand-in for the host platform's entity type (main entity or entry): properties, entries, lookup across them.
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
	private static final long serialVersionUID = 1L;
	private String alias;

	public EntityType() {
	}

	public EntityType(String name) {
		super(name);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Every field (primary keys aside) of this entity and of its entries, by name. */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (IDataEntityProperty p : getProperties()) {
			if (p instanceof EntryProp) {
				fields.putAll(((EntryProp) p).getItemType().getAllFields());
			} else if (!(p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey())) {
				fields.put(p.getName(), p);
			}
		}
		return fields;
	}

	/** This entity and its entries (recursively), by name. */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> entities = new LinkedHashMap<>();
		entities.put(getName(), this);
		for (IDataEntityProperty p : getProperties()) {
			if (p instanceof EntryProp) {
				entities.putAll(((EntryProp) p).getItemType().getAllEntities());
			}
		}
		return entities;
	}

	/** A property of this entity or of one of its entries (entries themselves included), by name. */
	public IDataEntityProperty findProperty(String name) {
		IDataEntityProperty found = getProperties().get(name);
		for (IDataEntityProperty p : getProperties()) {
			if (found != null) {
				break;
			}
			if (p instanceof EntryProp) {
				found = ((EntryProp) p).getItemType().findProperty(name);
			}
		}
		return found;
	}

	public EntityType getSubEntityType(Collection<String> properties) {
		return this;
	}
}
