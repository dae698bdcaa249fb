// Stand-in for the host platform's scalar property of a dynamic entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
	private static final long serialVersionUID = 1L;
	private boolean primaryKey;
	private int dbType;
	private Object defaultValue;

	public DynamicSimpleProperty() {
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType);
		this.defaultValue = defaultValue;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
}
