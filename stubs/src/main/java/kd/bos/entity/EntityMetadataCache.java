// Stand-in for the host platform's entity metadata cache, built from demo/meta/{entity}.json.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.*;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.DemoData;

public class EntityMetadataCache {
	/** The entity type of demo/meta/{entityName}.json: bill, base and query model types get their subclasses. */
	public static MainEntityType getDataEntityType(String entityName) {
		if (entityName == null) {
			return null;
		}
		Map<String, Object> meta = meta(entityName);
		String modelType = String.valueOf(meta.get("modelType"));
		MainEntityType type = modelType.contains("bill") ? new BillEntityType(entityName, meta)
				: modelType.contains("base") ? new BasedataEntityType(entityName, meta)
						: "query".equals(modelType) ? new QueryEntityType(entityName, meta) : new MainEntityType(entityName, meta);
		type.setDisplayName(new LocaleString((String) meta.get("caption")));
		type.setAlias((String) meta.get("alias"));
		PKFieldProp pk = "string".equals(meta.get("pkType")) ? new VarcharProp() : new LongProp();
		pk.setName("id");
		pk.setPrimaryKey(true);
		type.registerSimpleProperty(pk);
		addFields(type, meta);
		return type;
	}

	/** The entity type, or null when the host has no metadata for the id. */
	public static MainEntityType getDataEntityTypeById(String entityId) {
		return DemoData.meta(entityId) == null ? null : getDataEntityType(entityId);
	}

	public static MainEntityType getSubDataEntityType(String entityName, Collection<String> properties) {
		// In this stub the listed properties are ignored and the full entity type comes back,
		// unlike the platform, whose sub entity type keeps only the named properties.
		return (MainEntityType) getDataEntityType(entityName).getSubEntityType(properties);
	}

	public static PermissionControlType getPermissionControlType(String entityName) {
		return PermissionControlType.of(meta(entityName));
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getPermissionItems(String entityName) {
		Map<String, Object> perm = (Map<String, Object>) meta(entityName).get("permission");
		Set<String> items = new LinkedHashSet<>();
		if (perm != null && perm.get("items") != null) {
			for (Object item : (Collection<Object>) perm.get("items")) {
				items.add(item.toString());
			}
		}
		return items;
	}

	/** The "operations" of the entity's metadata. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getDataEntityOperate(String entityName) {
		return new ArrayList<>((List<Map<String, Object>>) meta(entityName).getOrDefault("operations", Collections.emptyList()));
	}

	/** Field keys left enabled per bill status ("submit", "audit"), from "enabledControls" of the metadata. */
	@SuppressWarnings("unchecked")
	public static Map<String, List<String>> getEnabledControlsMap(String entityName) {
		return new HashMap<>((Map<String, List<String>>) meta(entityName).getOrDefault("enabledControls", Collections.emptyMap()));
	}

	private static Map<String, Object> meta(String entityName) {
		Map<String, Object> meta = DemoData.meta(entityName);
		if (meta == null) {
			throw new KDException(new ErrorCode("bos.metadataNotFound", "Metadata not found: %s"), entityName);
		}
		return meta;
	}

	@SuppressWarnings("unchecked")
	private static void addFields(EntityType type, Map<String, Object> meta) {
		for (Map<String, Object> field : (List<Map<String, Object>>) meta.getOrDefault("fields", Collections.emptyList())) {
			String key = (String) field.get("key");
			String kind = String.valueOf(field.get("type"));
			DynamicProperty prop;
			if ("entry".equals(kind) || "subentry".equals(kind)) {
				EntryType entry = "subentry".equals(kind) ? new SubEntryType(key) : new EntryType(key);
				entry.setAlias((String) field.get("alias"));
				entry.setParent(type);
				LongProp pk = new LongProp();
				pk.setName("id");
				pk.setPrimaryKey(true);
				entry.registerSimpleProperty(pk);
				addFields(entry, field);
				EntryProp entryProp = new EntryProp();
				entryProp.setItemType(entry);
				prop = entryProp;
			} else if ("mulbasedata".equals(kind)) {
				MulBasedataProp mul = new MulBasedataProp();
				mul.setBaseEntityId((String) field.get("baseEntityId"));
				prop = mul;
			} else {
				prop = newProp(kind, field);
			}
			prop.setName(key);
			prop.setDisplayName(new LocaleString((String) field.get("caption")));
			// a field's column alias: the metadata's, else the field key (the demo rows hold every field under its key)
			prop.setAlias((String) field.getOrDefault("alias", key));
			if (prop instanceof DynamicSimpleProperty) {
				((DynamicSimpleProperty) prop).setDefaultValue(field.get("defValue"));
			}
			type.addProperty(prop);
			if (prop instanceof BasedataProp) {
				BasedataProp bd = (BasedataProp) prop;
				bd.setBaseEntityId((String) field.get("baseEntityId"));
				bd.setDisplayProp((String) field.get("displayProp"));
				LongProp refId = new LongProp();
				refId.setName(key + "_id");
				bd.setRefIdPropName(refId.getName());
				bd.setRefIdProp(type.registerSimpleProperty(refId));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static DynamicProperty newProp(String kind, Map<String, Object> field) {
		switch (kind) {
		case "decimal":
		case "amount":
		case "price":
		case "qty":
			DecimalProp dec = "amount".equals(kind) ? new AmountProp()
					: "price".equals(kind) ? new PriceProp() : "qty".equals(kind) ? new QtyProp() : new DecimalProp();
			if (field.get("scale") != null) {
				dec.setScale(((Number) field.get("scale")).intValue());
			}
			return dec;
		case "integer":
			return new IntegerProp();
		case "long":
			return new LongProp();
		case "bigint":
			return new BigIntProp();
		case "boolean":
		case "checkbox":
			return new BooleanProp();
		case "date":
			return new DateProp();
		case "datetime":
			return new DateTimeProp();
		case "time":
			return new TimeProp();
		case "combo":
		case "mulcombo":
		case "billstatus":
			ComboProp combo = "mulcombo".equals(kind) ? new MulComboProp() : "billstatus".equals(kind) ? new BillStatusProp() : new ComboProp();
			for (Map<String, Object> item : (List<Map<String, Object>>) field.getOrDefault("items", Collections.emptyList())) {
				combo.getComboItems().add(new ValueMapItem(String.valueOf(item.get("value")), new LocaleString((String) item.get("caption"))));
			}
			return combo;
		case "basedata":
			return new BasedataProp();
		case "assistant":
			return new AssistantProp();
		case "unit":
			return new UnitProp();
		case "currency":
			return new CurrencyProp();
		case "org":
			return new OrgProp();
		case "mainorg":
			return new MainOrgProp();
		case "billtype":
			return new BillTypeProp();
		case "group":
			return new GroupProp();
		case "parent":
			return new ParentBasedataProp();
		default:
			return new TextProp();
		}
	}
}
