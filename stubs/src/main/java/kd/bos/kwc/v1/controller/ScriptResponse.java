// Stand-in for the host platform's response filled by a kwc script controller.
package kd.bos.kwc.v1.controller;

public interface ScriptResponse {
	void ok(Object data);

	void of(int status, Object data);

	void throwException(String message, int httpStatusCode, String businessErrorCode);
}
