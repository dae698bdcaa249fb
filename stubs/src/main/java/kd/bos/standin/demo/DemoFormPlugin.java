// The demo app's plug-in of demo_form: its button btnopen opens demo_child with the show type named in the
// field showtype (in a main-view tab it is one page per parent); the child's returned value lands in the field text.
package kd.bos.standin.demo;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DemoFormPlugin extends AbstractFormPlugin implements ClickListener, ICloseCallBack {
	@Override
	public void registerListener(EventObject e) {
		Button open = getView().getControl("btnopen");
		open.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		FormShowParameter param = new FormShowParameter();
		param.setFormId("demo_child");
		param.getOpenStyle().setShowType(ShowType.valueOf((String) getModel().getValue("showtype")));
		if (param.getOpenStyle().getShowType() == ShowType.MainNewTabPage) {
			param.setPageId(getView().getPageId() + "child");
		}
		param.setCloseCallBack(new CloseCallBack(getClass().getName(), "child"));
		getView().showForm(param);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if ("child".equals(e.getActionId()) && e.getReturnData() != null) {
			getModel().setValue("text", e.getReturnData());
			getView().updateView("text");
		}
	}
}
