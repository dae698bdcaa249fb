// Stand-in for the host platform's open-API exception carrying an HTTP status.
package kd.bos.open.v3.common.exception;

import kd.bos.open.v3.common.http.HttpStatusCode;

public class RestApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final HttpStatusCode httpStatusCode;
	private final String businessErrorCode;

	public RestApiException(HttpStatusCode httpStatusCode, String message) {
		this(message, httpStatusCode, String.valueOf(httpStatusCode.getValue()));
	}

	public RestApiException(String message, HttpStatusCode httpStatusCode, String businessErrorCode) {
		super(message);
		this.httpStatusCode = httpStatusCode;
		this.businessErrorCode = businessErrorCode;
	}

	public RestApiException(Throwable cause, HttpStatusCode httpStatusCode, String message) {
		super(message, cause);
		this.httpStatusCode = httpStatusCode;
		this.businessErrorCode = String.valueOf(httpStatusCode.getValue());
	}

	public HttpStatusCode getHttpStatusCode() {
		return httpStatusCode;
	}

	public String getBusinessErrorCode() {
		return businessErrorCode;
	}
}
