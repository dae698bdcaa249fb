// Stand-in for the host platform's standard error codes.
package kd.bos.exception;

public class BosErrorCode {
	public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
	public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
	public static final ErrorCode sQL = new ErrorCode("bos.sQL", "%s");
	public static final ErrorCode sQLRWTimeOut = new ErrorCode("bos.sQLRWTimeOut", "%s");
	public static final ErrorCode dataSource = new ErrorCode("bos.dataSource", "%s");
	public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "The report has no columns.");
}
