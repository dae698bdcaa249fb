// Stand-in for the host platform's resolved filter field (the entity property behind a field key).
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FilterField {
	private final String fieldName;
	private final IDataEntityProperty fieldProp;
	private final IDataEntityProperty latestParent;

	public FilterField(String fieldName, IDataEntityProperty fieldProp, IDataEntityProperty latestParent) {
		this.fieldName = fieldName;
		this.fieldProp = fieldProp;
		this.latestParent = latestParent;
	}

	/** The field behind a key such as "amount" or "entryentity.qty", or null when the entity has none. */
	public static FilterField create(MainEntityType type, String fieldName) {
		if (type == null || fieldName == null) {
			return null;
		}
		int dot = fieldName.lastIndexOf('.');
		IDataEntityProperty prop = type.findProperty(fieldName.substring(dot + 1));
		IDataEntityProperty parent = dot < 0 ? null : type.findProperty(fieldName.substring(0, fieldName.indexOf('.')));
		return prop == null ? null : new FilterField(fieldName, prop, parent);
	}

	/** The same, for an ORM field name as it appears in an order-by text. */
	public static FilterField createByOrmFieldName(MainEntityType type, String ormFieldName) {
		return create(type, ormFieldName);
	}

	public String getFieldName() {
		return fieldName;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return fieldProp;
	}

	/** The property of the first segment of a dotted field name, else null. */
	public IDataEntityProperty getLatestParent() {
		return latestParent;
	}

	/** Whether the field has no column alias, so it cannot be sorted on. */
	public boolean isFieldPropAliasEmpty() {
		return fieldProp.getAlias() == null || fieldProp.getAlias().isEmpty();
	}

	/** The demo data defines no desensitized or encrypted fields. */
	public boolean isDesenAndNoSearch() {
		return false;
	}

	public boolean isEncryptField() {
		return false;
	}
}
