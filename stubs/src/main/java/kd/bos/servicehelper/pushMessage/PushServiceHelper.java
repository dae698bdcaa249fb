// Stand-in for the host platform's web-socket push: logs each action it sends.
package kd.bos.servicehelper.pushMessage;

import java.util.List;

import kd.bos.logging.LogFactory;

public class PushServiceHelper {
	public static void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		LogFactory.getLog(PushServiceHelper.class).info("push " + actionName + " to " + userIds + ": " + param);
	}
}
