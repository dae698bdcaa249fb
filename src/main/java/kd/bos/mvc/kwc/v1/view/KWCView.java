/*
 * A form view that builds a KWCModel and a KWCController for itself. On updateView, which the
 * controller's loadData calls, it forwards the page's custom show parameters to the client as a
 * single setCustParams action.
 */
package kd.bos.mvc.kwc.v1.view;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;

public class KWCView extends FormView {
    @Override
    protected IDataModel createDataModel() {
        // The constant last argument is passed as the permission item, and the app id comes from
        // the show parameter.
        return new KWCModel(getEntityId(), getPageId(), services, getFormShowParameter().getAppId(),"47150e89000000ac");
    }

    @Override
    protected FormController createFormController() {
        return new KWCController(this);
    }

    @Override
    public void updateView() {
        //设置页面参数
        if(getFormShowParameter().getCustomParams()!= null && !getFormShowParameter().getCustomParams().isEmpty()) {
            // The parameters are copied into a new HashMap, so the action carries its own map;
            // when there are no custom params nothing is sent at all.
            Map<String, Object> map = new HashMap<>(getFormShowParameter().getCustomParams());
            IClientViewProxy clientViewProxy = getClientProxy();
            clientViewProxy.addAction("setCustParams", map);
        }
    }
}
