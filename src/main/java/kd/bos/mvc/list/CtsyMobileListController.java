/*
 * Mobile list controller for Ctsy lists that sends batched client actions to a
 * CtsyControllerService instead of the inherited MobileListController handling. All other
 * behaviour is inherited.
 */
package kd.bos.mvc.list;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.CtsyControllerService;

/**
 * 信使公共表单ListView的控制器
 */
public class CtsyMobileListController extends MobileListController {

    private CtsyControllerService ctsyControllerService = new CtsyControllerService();

    public CtsyMobileListController(IFormView view) {
        super(view);
    }

    @Override
    public String batchInvokeAction(String dataParams, Map<String, Object> actionParams) {
      // Passes along the view given to the constructor and returns the service's result string
      // unchanged; a page of its own tenant, which the service does not relay, runs the calls itself.
      String result = ctsyControllerService.batchInvokeAction(view, dataParams, actionParams);
      return result == null ? super.batchInvokeAction(dataParams, actionParams) : result;

    }
}
