// Stand-in for the host platform's online-session query: the sessions opened in this process.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;

public class SessionQuery {
	public static List<SessionInfo> getUserSessions(String accountId) {
		List<SessionInfo> result = new ArrayList<>();
		for (SessionDAO dao : SessionDAOFactory.all()) {
			if (accountId == null || accountId.equals(dao.getAccountId())) {
				result.add(new SessionInfo(dao.getSessionId(), dao.getUserId()));
			}
		}
		return result;
	}
}
