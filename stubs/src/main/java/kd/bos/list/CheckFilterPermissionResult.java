// Stand-in for the host platform's result of checking the fields a list filters on.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

public class CheckFilterPermissionResult {
	private boolean hasFieldPermission = true;
	private List<String> hasNotFieldPermissionFields = new ArrayList<>();

	public boolean isHasFieldPermission() {
		return hasFieldPermission;
	}

	public void setHasFieldPermission(boolean hasFieldPermission) {
		this.hasFieldPermission = hasFieldPermission;
	}

	public List<String> getHasNotFieldPermissionFields() {
		return hasNotFieldPermissionFields;
	}

	public void setHasNotFieldPermissionFields(List<String> fields) {
		this.hasNotFieldPermissionFields = fields;
	}
}
