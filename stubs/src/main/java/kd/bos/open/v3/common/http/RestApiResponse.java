// Stand-in for the host platform's open-API response: a status and a body.
package kd.bos.open.v3.common.http;

public class RestApiResponse<T> {
	private final HttpStatusCode status;
	private final T body;

	public RestApiResponse(HttpStatusCode status, T body) {
		this.status = status;
		this.body = body;
	}

	public static <T> RestApiResponse<T> of(HttpStatusCode status, T body) {
		return new RestApiResponse<>(status, body);
	}

	public static <T> RestApiResponse<T> ok(T body) {
		return new RestApiResponse<>(HttpStatusCode.OK, body);
	}

	public HttpStatusCode getStatus() {
		return status;
	}

	public T getBody() {
		return body;
	}
}
