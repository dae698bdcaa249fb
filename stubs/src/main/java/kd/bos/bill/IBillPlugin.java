// Stand-in for the host platform's bill plug-in interface: the mobile events a bill page raises to its plug-ins.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IBillPlugin extends IFormPlugin {
	default void locate(LocateEvent e) {
	}

	default void timeZoneLocate(TimeZoneLocationEvent e) {
	}

	default void afterMobilePageClose(EventObject e) {
	}
}
