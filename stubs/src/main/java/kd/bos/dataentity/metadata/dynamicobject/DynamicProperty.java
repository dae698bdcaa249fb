// Stand-in for the host platform's property of a dynamic entity type; values live in the DynamicObject by name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private LocaleString displayName;
	private transient IDataEntityType parent;
	private Class<?> propertyType = Object.class;
	private String alias;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		this.propertyType = propertyType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public Object getValue(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(name);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(name, value);
	}

	public void setValueFast(Object dataEntity, Object value) {
		setValue(dataEntity, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
