// Stand-in for the host platform's error raised after an operation's transaction committed, wrapping the original error.
package kd.bos.entity.operate.interaction;

public class KDAfterExecuteOperationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final RuntimeException originException;

	public KDAfterExecuteOperationException(RuntimeException originException) {
		super(originException);
		this.originException = originException;
	}

	public RuntimeException getOriginException() {
		return originException;
	}
}
