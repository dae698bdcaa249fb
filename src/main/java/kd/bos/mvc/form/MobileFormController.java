/*
 * Controller of a mobile form page. Besides the form calls it takes the mobile client's answers:
 * the device location and time zone the page asked for, and the notice that the page was closed on
 * the device; each is handed to the view, which stores it or raises it to the plug-ins.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 移动端表单控制器
 */
public class MobileFormController extends FormController {

	public MobileFormController(IFormView view) {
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
