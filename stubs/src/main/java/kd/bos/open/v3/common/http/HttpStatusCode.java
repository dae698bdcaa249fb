// Stand-in for the host platform's open-API HTTP status codes.
package kd.bos.open.v3.common.http;

public enum HttpStatusCode {
	OK(200), NO_CONTENT(204), BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404),
	TOO_MANY_REQUESTS(429), INTERNAL_SERVER_ERROR(500), SERVICE_UNAVAILABLE(503);

	private final int value;

	HttpStatusCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HttpStatusCode get(int value) {
		for (HttpStatusCode code : values()) {
			if (code.value == value) {
				return code;
			}
		}
		return INTERNAL_SERVER_ERROR;
	}
}
