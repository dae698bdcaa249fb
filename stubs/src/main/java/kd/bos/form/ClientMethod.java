// Stand-in for the host platform's client app methods.
package kd.bos.form;

public enum ClientMethod {
	scanQRCode("scanQRCode");

	private String value;

	ClientMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
