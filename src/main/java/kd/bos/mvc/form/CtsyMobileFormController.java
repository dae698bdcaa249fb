/*
 * Mobile form controller that hands batched action calls to its CtsyControllerService, passing its
 * own view along with the data and action parameters. A page of its own tenant, which the service
 * does not relay, runs the calls itself.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.form.IFormView;

public class CtsyMobileFormController extends MobileFormController {

    private CtsyControllerService ctsyControllerService = new CtsyControllerService();

    public CtsyMobileFormController(IFormView view) {
        super(view);
    }

    public String batchInvokeAction(String dataParams, Map<String, Object> actionParams) {
        String result = this.ctsyControllerService.batchInvokeAction(this.view, dataParams, actionParams);
        return result == null ? super.batchInvokeAction(dataParams, actionParams) : result;
    }
}
