/*
 * Forwards a closed child page's result to the client: the action id and the return data are put
 * into a map, which is queued on the page's client proxy as a closedCallBack action.
 */
package kd.bos.mvc.kwc.v1.view;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;

public class CallBackHandler implements ICloseCallBack {
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("callBackId", e.getActionId());
        param.put("data", e.getReturnData());
        IClientViewProxy clientViewProxy = e.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("closedCallBack", param);
    }
}
