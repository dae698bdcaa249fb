// The demo app's plug-in of demo_pick: its button btnpick opens the lookup list of demo_material (single select);
// the row the list returns becomes the value of the field material.
package kd.bos.standin.demo;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public class DemoPickPlugin extends AbstractFormPlugin implements ClickListener, ICloseCallBack {
	@Override
	public void registerListener(EventObject e) {
		Button pick = getView().getControl("btnpick");
		pick.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		ListShowParameter param = new ListShowParameter();
		param.setBillFormId("demo_material");
		param.setLookUp(true);
		param.setMultiSelect(false);
		param.setCloseCallBack(new CloseCallBack(getClass().getName(), "material"));
		getView().showForm(param);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if ("material".equals(e.getActionId()) && e.getReturnData() instanceof ListSelectedRowCollection
				&& !((ListSelectedRowCollection) e.getReturnData()).isEmpty()) {
			getModel().setValue("material", ((ListSelectedRowCollection) e.getReturnData()).get(0).getPrimaryKeyValue());
			getView().updateView("material");
		}
	}
}
