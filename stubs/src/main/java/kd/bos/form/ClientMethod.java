// Stand-in for the host platform's client app methods.
package kd.bos.form;

public enum ClientMethod {
	;

	private String value;

	public String getValue() {
		return value;
	}
}
