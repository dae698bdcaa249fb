// Stand-in for the host platform's confirm-callback receiver.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
	void confirmCallBack(MessageBoxClosedEvent evt);
}
