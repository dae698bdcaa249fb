// Stand-in for the host platform's privacy centre tools: no field is desensitized in this host.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;

public class PrivacyCenterTools {
	/** The field's property when the field is desensitized for the operation type, else null. */
	public static IDataEntityProperty isDesensitized(FilterField field, String operateType) {
		return null;
	}
}
