// Stand-in for the host platform's privacy centre: no field is desensitized or encrypted in this host.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterUtils {
	public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String operateType) {
		return false;
	}

	public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String operateType, DynamicObject row) {
		return false;
	}

	public static boolean isEncryptField(IDataEntityProperty prop) {
		return false;
	}

	public static Object getDesensitizeValue(IDataEntityProperty prop, String lang, String operateType, DynamicObject row, Object value) {
		return value;
	}
}
