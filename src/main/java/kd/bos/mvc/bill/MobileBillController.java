/*
 * Controller of a mobile bill page: loads and runs the bill like BillController, and takes the
 * mobile client's answers (device location, time zone, page closed on the device), which the mobile
 * bill view stores and raises to its plug-ins.
 */
package kd.bos.mvc.bill;

import java.util.Map;

/**
 * 移动端单据控制器
 */
public class MobileBillController extends BillController {

	public MobileBillController(MobileBillView view) {
		super(view);
	}

	/**
	 * The client's answer to getLocation, e.g. {"longitude":..,"latitude":..,"cityId":..,"cityName":..,"address":..}.
	 */
	public void setLocation(Map<String, String> location) {
		view.setLocation(location);
	}

	/**
	 * The client's answer to getTimeZone: {"timezone":..}.
	 */
	public void setTimeZone(Map<String, String> timeZone) {
		view.setTimeZone(timeZone);
	}

	public void afterMobilePageClose() {
		view.afterMobilePageClose();
	}
}
