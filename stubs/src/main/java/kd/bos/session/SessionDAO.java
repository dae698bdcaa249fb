// Stand-in for the host platform's session store: the attributes of one session, in memory.
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDAO {
	private final String sessionId;
	private final String userId;
	private final String accountId;
	private final Map<String, String> attributes = new ConcurrentHashMap<>();

	public SessionDAO(String sessionId, String userId, String accountId) {
		this.sessionId = sessionId;
		this.userId = userId;
		this.accountId = accountId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * A null value removes the key, since the ConcurrentHashMap holding the attributes cannot
	 * store null.
	 */
	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public void removeByKeyPrefix(String prefix) {
		attributes.keySet().removeIf(key -> key.startsWith(prefix));
	}
}
