// Stand-in for the host platform's ORM entity property.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
	String getName();

	LocaleString getDisplayName();

	IDataEntityType getParent();

	Class<?> getPropertyType();

	Object getValue(Object dataEntity);

	void setValue(Object dataEntity, Object value);

	String getAlias();
}
