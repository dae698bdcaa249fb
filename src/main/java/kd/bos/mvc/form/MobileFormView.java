/*
 * The view of a mobile form page. It runs like a form page but with a mobile controller, which also
 * takes the device's answers (location, time zone, page closed), and it runs every operation with
 * the option isStrict set to false, as the mobile bill and list views do.
 */
package kd.bos.mvc.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IMobileView;
import kd.bos.script.annotations.KSObject;

/**
 * 移动端动态表单界面
 */
@KSObject
public class MobileFormView extends FormView implements IMobileView {

	@Override
	protected FormController createFormController() {
		return new MobileFormController(this);
	}

	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		OperateOption mobileOption = option == null ? OperateOption.create() : option;
		mobileOption.setVariableValue("isStrict", "false");
		return super.invokeOperation(operationKey, mobileOption);
	}
}
