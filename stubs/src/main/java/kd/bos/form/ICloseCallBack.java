// Stand-in for the host platform's close-callback receiver.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
	void closedCallBack(ClosedCallBackEvent e);
}
