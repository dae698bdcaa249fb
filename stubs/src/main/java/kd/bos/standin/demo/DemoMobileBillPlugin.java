// The demo app's plug-in of the mobile bill demo_moborder: btnlocate asks the device for its location, btntimezone for
// its time zone, btnscan calls the app's scanner; the location and time zone the device sends back land in the remark.
package kd.bos.standin.demo;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.events.LocateEvent;
import kd.bos.entity.MobLocation;
import kd.bos.form.ClientMethod;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.MobileBillView;

public class DemoMobileBillPlugin extends AbstractFormPlugin implements ClickListener, IBillPlugin {
	@Override
	public void registerListener(EventObject e) {
		for (String key : new String[] {"btnlocate", "btntimezone", "btnscan"}) {
			((Button) getView().getControl(key)).addClickListener(this);
		}
	}

	@Override
	public void click(EventObject evt) {
		MobileBillView view = (MobileBillView) getView();
		String key = ((Control) evt.getSource()).getKey();
		if ("btnlocate".equals(key)) {
			view.locate();
		} else if ("btntimezone".equals(key)) {
			view.timeZoneLocate();
		} else if ("btnscan".equals(key)) {
			view.callClientAppMethod(ClientMethod.scanQRCode, Collections.singletonMap("billno", getModel().getValue("billno")));
		}
	}

	@Override
	public void locate(LocateEvent e) {
		MobLocation location = (MobLocation) e.getLocation();
		getModel().setValue("remark", location == null ? null : "Located in " + location.getCityName() + " (" + location.getCityId() + ")");
		getView().updateView("remark");
	}

	@Override
	public void timeZoneLocate(TimeZoneLocationEvent e) {
		getModel().setValue("remark", "Time zone " + e.getTimeZone());
		getView().updateView("remark");
	}
}
