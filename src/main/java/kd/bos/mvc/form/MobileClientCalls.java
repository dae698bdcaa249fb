/*
 * The mobile client's answers a mobile page controller takes besides the page calls: the device
 * location and time zone the page asked for, and the notice that the page was closed on the
 * device; each is handed to the view, which stores it or raises it to the plug-ins.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.form.IFormView;

public interface MobileClientCalls {

	IFormView getView();

	/**
	 * The client's answer to getLocation, e.g. {"longitude":..,"latitude":..,"cityId":..,"cityName":..,"address":..}.
	 */
	default void setLocation(Map<String, String> location) {
		getView().setLocation(location);
	}

	/**
	 * The client's answer to getTimeZone: {"timezone":..}.
	 */
	default void setTimeZone(Map<String, String> timeZone) {
		getView().setTimeZone(timeZone);
	}

	default void afterMobilePageClose() {
		getView().afterMobilePageClose();
	}
}
