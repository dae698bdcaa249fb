// Stand-in for the host platform's list-field helpers over an entity type.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;

public class EntityTypeUtil {
	public static List<ListField> expandListFields(List<ListField> listFields) {
		return new ArrayList<>(listFields);
	}

	public static List<ListField> getAllListField(EntityType entityType, List<ListField> listFields, boolean needKeyFields) {
		return new ArrayList<>(listFields);
	}

	/** The entity's primary key as list field. */
	public static List<ListField> getValidPkFields(EntityType entityType, List<ListField> listFields) {
		List<ListField> pks = new ArrayList<>();
		pks.add(new ListField(entityType.getPrimaryKey().getName()));
		return pks;
	}

	public static List<ListField> getKeyFields(EntityType entityType) {
		return new ArrayList<>();
	}

	public static Map<String, String> getKeyFields(MainEntityType entityType) {
		return new HashMap<>();
	}

	/** The main organization field of the entity as list field, or null when it has none. */
	public static ListField getMainOrgListField(MainEntityType entityType) {
		return entityType.getMainOrg() == null ? null : new ListField(entityType.getMainOrg());
	}

	public static ExtendedEntityTypeByFlexPropResult extendMainEntityTypeByFlexProp(EntityType entityType,
			List<String> selectFields, List<String> notCompareFields, List<IRegisterPropertyListener> listeners) {
		return new ExtendedEntityTypeByFlexPropResult(entityType);
	}
}
