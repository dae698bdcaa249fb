/*
 * Mobile form controller that hands batched action calls to its CtsyControllerService, passing its
 * own view along with the data and action parameters.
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
        return this.ctsyControllerService.batchInvokeAction(this.view, dataParams, actionParams);
    }
}
