/*
 * Mobile form view wired to CtsyMobileFormController. It runs operations only when the show
 * parameter, cast to ICtsyShowParameter, reports the self tenant; otherwise it returns an empty
 * OperationResult. It always reports the name of MainEntityType.Empty as its entity id.
 */
package kd.bos.mvc.form;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CtsyMobileFormView extends MobileFormView {

    protected FormController createFormController() {
        return new CtsyMobileFormController(this);
    }

    public OperationResult invokeOperation(String operationKey) {
        return CtsyListShowParameter.isSelfTenant((ICtsyShowParameter)getFormShowParameter()) ?
                super.invokeOperation(operationKey) : new OperationResult();
    }

    public String getEntityId() {
        return MainEntityType.Empty.getName();
    }
}
