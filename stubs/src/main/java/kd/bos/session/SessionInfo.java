// Stand-in for the host platform's description of an online session.
package kd.bos.session;

public class SessionInfo {
	private final String gloableSessionId;
	private final String userId;

	public SessionInfo(String gloableSessionId, String userId) {
		this.gloableSessionId = gloableSessionId;
		this.userId = userId;
	}

	public String getGloableSessionId() {
		return gloableSessionId;
	}

	public String getUserId() {
		return userId;
	}
}
