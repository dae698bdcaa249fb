// Stand-in for the host platform's kinds of runtime metadata.
package kd.bos.entity;

public enum RuntimeMetaType {
	LightExt("LightExt");

	private final String value;

	RuntimeMetaType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
