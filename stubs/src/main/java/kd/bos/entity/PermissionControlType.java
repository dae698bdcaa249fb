// Stand-in for the host platform's permission control settings of an entity, read from the "permission" part of its demo metadata.
package kd.bos.entity;

import java.util.Map;

public class PermissionControlType {
	private final boolean controlFunction;
	private final boolean anonymousUserControl;
	private String dimension;
	private String dataDimensionField;
	private String dataAssistDimensionField;
	private boolean allowFrontAccess;

	public PermissionControlType(boolean controlFunction, boolean anonymousUserControl) {
		this.controlFunction = controlFunction;
		this.anonymousUserControl = anonymousUserControl;
	}

	/** The settings in meta's "permission" map, or null when there is none. */
	@SuppressWarnings("unchecked")
	static PermissionControlType of(Map<String, Object> meta) {
		Map<String, Object> perm = (Map<String, Object>) meta.get("permission");
		if (perm == null) {
			return null;
		}
		PermissionControlType type = new PermissionControlType(Boolean.TRUE.equals(perm.get("controlFunction")),
				Boolean.TRUE.equals(perm.get("anonymousUserControl")));
		type.dimension = (String) perm.get("dimension");
		type.dataDimensionField = (String) perm.get("dataDimensionField");
		type.dataAssistDimensionField = (String) perm.get("dataAssistDimensionField");
		type.allowFrontAccess = Boolean.TRUE.equals(perm.get("allowFrontAccess"));
		return type;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}

	public String getDimension() {
		return dimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public boolean isAllowFrontAccess() {
		return allowFrontAccess;
	}
}
