// The demo app's plug-in of demo_child: its button btnreturn hands the field result to the parent and closes.
package kd.bos.standin.demo;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DemoChildPlugin extends AbstractFormPlugin implements ClickListener {
	@Override
	public void registerListener(EventObject e) {
		Button ret = getView().getControl("btnreturn");
		ret.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		getView().returnDataToParent(getModel().getValue("result"));
		getView().close();
	}
}
