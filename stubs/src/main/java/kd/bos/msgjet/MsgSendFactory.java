// Stand-in for the host platform's push channel to the browser: the sender logs each message it sends to a page.
package kd.bos.msgjet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MsgSendFactory {
	private static final Log log = LogFactory.getLog(MsgSendFactory.class);

	public static MsgSender getSender() {
		return (pageId, message) -> log.info("send to page " + pageId + ": " + message);
	}

	/** Sends a message to a page. */
	public interface MsgSender {
		void send(String pageId, String message);
	}
}
