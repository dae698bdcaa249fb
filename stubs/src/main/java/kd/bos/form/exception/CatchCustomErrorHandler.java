// Stand-in for the host platform's handler of custom errors that lock a page.
package kd.bos.form.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;

public class CatchCustomErrorHandler {
	public static ErrorCode createErrorCode(String code) {
		return new ErrorCode(code, code);
	}

	public static boolean isCustomErrorAndLockPage(IPageCache pageCache, KDException e) {
		return false;
	}
}
