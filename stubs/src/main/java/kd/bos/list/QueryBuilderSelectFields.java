// Stand-in for the host platform's resolver of the entity properties and query names behind list fields.
package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;

public class QueryBuilderSelectFields {
	private final EntityType entityType;

	public QueryBuilderSelectFields(EntityType entityType) {
		this.entityType = entityType;
	}

	public IDataEntityProperty getSrcFieldProp(ListField listField) {
		return getSelectProp(entityType, listField.getFieldName());
	}

	/** The name the list query selects the field under: its field name. */
	public String getPropName(ListField listField, IDataEntityProperty srcFieldProp) {
		return listField.getFieldName();
	}

	/** The property behind a field name such as "billno" or "entryentity.qty". */
	public static IDataEntityProperty getSelectProp(EntityType type, String fieldName) {
		if (type == null || fieldName == null) {
			return null;
		}
		IDataEntityProperty prop = type.findProperty(fieldName);
		return prop != null ? prop : type.findProperty(fieldName.substring(fieldName.lastIndexOf('.') + 1));
	}

	public static boolean isNotValidField(ListField listField, IDataEntityProperty srcFieldProp) {
		return srcFieldProp == null;
	}
}
