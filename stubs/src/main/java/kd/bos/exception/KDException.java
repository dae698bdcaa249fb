// Stand-in for the host platform's base business exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final ErrorCode errorCode;

	public KDException(ErrorCode errorCode, Object... args) {
		super(errorCode == null ? null : format(errorCode.getMessage(), args));
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(errorCode == null ? null : format(errorCode.getMessage(), args), cause);
		this.errorCode = errorCode;
	}

	private static String format(String message, Object... args) {
		return message == null || args == null || args.length == 0 ? message : String.format(message, args);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
