// Stand-in for the host platform's error-page codes sent with a cancelled page config.
package kd.bos.exception;

public class ErrorPageCode {
	public static final int ERROR_403 = 403;
}
