// Stand-in for the host platform's session cookie names.
package kd.bos.session;

public class SessionKeys {
	public static String getGlobalCookieSessionkey(String tenantId, String accountId) {
		return "session_" + tenantId + "_" + accountId;
	}
}
