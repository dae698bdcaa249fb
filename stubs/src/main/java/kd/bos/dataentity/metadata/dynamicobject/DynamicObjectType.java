// Stand-in for the host platform's dynamic entity type: a name and an ordered list of properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private LocaleString displayName;
	private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
	private transient IDataEntityType parent;

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	public String getAppId() {
		return null;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) properties.get(name);
	}

	public void addProperty(DynamicProperty property) {
		property.setParent(this);
		properties.add(property);
	}

	public <T extends DynamicSimpleProperty> T registerSimpleProperty(T property) {
		addProperty(property);
		return property;
	}

	public <T extends DynamicCollectionProperty> T registerCollectionProperty(T property) {
		addProperty(property);
		return property;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		for (IDataEntityProperty p : properties) {
			if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
				return (ISimpleProperty) p;
			}
		}
		return null;
	}

	public IModifyTimeProperty getModifyTimeProperty() {
		for (IDataEntityProperty p : properties) {
			if (p instanceof IModifyTimeProperty) {
				return (IModifyTimeProperty) p;
			}
		}
		return null;
	}

	public DynamicObject createInstance() {
		return new DynamicObject(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DynamicObjectType copy = (DynamicObjectType) super.clone();
		copy.properties = new DataEntityPropertyCollection();
		copy.properties.addAll(properties);
		return copy;
	}
}
