/*
 * The controller of one open page, registered in the view's service map under this interface. The
 * host hands it the browser's call list for the page and sends back the client actions it returns.
 */
package kd.bos.mvc.form;

import java.util.Map;

public interface IFormController {

	/**
	 * Runs the browser's calls on the page.
	 *
	 * @param dataParams   the call list as JSON: [{"key":..,"methodName":..,"args":[..],"postData":[..]}]
	 * @param actionParams request parameters of the call
	 * @return the client actions as JSON
	 */
	String batchInvokeAction(String dataParams, Map<String, Object> actionParams);
}
