// Stand-in for the host platform's security-log kinds.
package kd.bos.utils;

public enum SecurityTypeEnum {
	OVERPERMISSION
}
