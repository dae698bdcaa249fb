// Stand-in for the host platform's session manager: this host issues no CSRF tokens.
package kd.bos.session;

public class SessionManager {
	public static String getCSRFTokenValue(String sessionId) {
		return null;
	}
}
