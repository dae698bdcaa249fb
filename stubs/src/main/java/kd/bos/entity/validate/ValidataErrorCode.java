// Stand-in for the host platform's validation error codes.
package kd.bos.entity.validate;

public enum ValidataErrorCode {
	AttTimeout("AttTimeout");

	private final String code;

	ValidataErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
