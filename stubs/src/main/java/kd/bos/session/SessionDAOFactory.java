// Stand-in for the host platform's session store factory: one in-memory session per id, opened by the
// request's user and account.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class SessionDAOFactory {
	private static final Map<String, SessionDAO> sessions = new ConcurrentHashMap<>();

	public static SessionDAO getSessionDAO(String sessionId) {
		RequestContext ctx = RequestContext.get();
		return sessions.computeIfAbsent(sessionId, id -> new SessionDAO(id, ctx.getUserId(), ctx.getAccountId()));
	}

	static List<SessionDAO> all() {
		return new ArrayList<>(sessions.values());
	}
}
