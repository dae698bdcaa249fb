// Stand-in for the host platform's main entity type, built from the host's demo metadata (EntityMetadataCache).
package kd.bos.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainEntityType extends EntityType {
	private static final long serialVersionUID = 1L;
	/** The type of pages that have no entity. */
	public static final MainEntityType Empty = new MainEntityType();
	private final transient Map<String, Object> meta;
	private String versionControl;

	public MainEntityType() {
		this.meta = Collections.emptyMap();
	}

	public MainEntityType(String name, Map<String, Object> meta) {
		super(name);
		this.meta = meta;
	}

	public Map<String, Object> getMeta() {
		return meta;
	}

	protected String meta(String key) {
		Object value = meta.get(key);
		return value == null ? null : value.toString();
	}

	/** The key of the first main-entity field of the given demo metadata type, or null. */
	@SuppressWarnings("unchecked")
	protected String fieldOfType(String type) {
		for (Map<String, Object> field : (List<Map<String, Object>>) meta.getOrDefault("fields", Collections.emptyList())) {
			if (type.equals(field.get("type"))) {
				return (String) field.get("key");
			}
		}
		return null;
	}

	@Override
	public String getAppId() {
		return meta("appId");
	}

	public String getBizAppNumber() {
		return meta("bizAppNumber");
	}

	public PermissionControlType getPermissionControlType() {
		return PermissionControlType.of(meta);
	}

	public String getMainOrg() {
		return fieldOfType("mainorg");
	}

	public String getVersionControl() {
		return versionControl != null ? versionControl : meta("versionControl");
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}

	public String getDefaultPageSetting() {
		return meta("defaultPageSetting");
	}

	public String getDBRouteKey() {
		return meta("dbRouteKey");
	}
}
