/*
 * Controller of a mobile form page: the form calls, and the mobile client's answers
 * (MobileClientCalls).
 */
package kd.bos.mvc.form;

import kd.bos.form.IFormView;

/**
 * 移动端表单控制器
 */
public class MobileFormController extends FormController implements MobileClientCalls {

	public MobileFormController(IFormView view) {
		super(view);
	}
}
