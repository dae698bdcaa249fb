// Stand-in for the host platform's bill plug-in proxy.
package kd.bos.bill;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.FormViewPluginProxy;

public class BillViewPluginProxy extends FormViewPluginProxy {

	/** After a bill page's record was read; the demo plug-ins have no bill events. */
	public void fireAfterLoadData(EventObject e) {
	}

	public void fireLocate(LocateEvent e) {
		fireBill(p -> p.locate(e));
	}

	public void fireTimeZoneLocate(TimeZoneLocationEvent e) {
		fireBill(p -> p.timeZoneLocate(e));
	}

	public void fireAfterMobilePageClose(EventObject e) {
		fireBill(p -> p.afterMobilePageClose(e));
	}

	/** Calls the action on the plug-ins that are bill plug-ins. */
	private void fireBill(Consumer<IBillPlugin> action) {
		fire(p -> {
			if (p instanceof IBillPlugin) {
				action.accept((IBillPlugin) p);
			}
		});
	}
}
