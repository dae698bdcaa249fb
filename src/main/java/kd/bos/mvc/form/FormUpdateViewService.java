/*
 * Hook that FormView.updateView runs after the binder has written the page's values and before
 * the plug-ins' afterBindData. A plain form has nothing more to send at that point.
 */
package kd.bos.mvc.form;

import kd.bos.form.IFormUpdateViewService;
import kd.bos.form.IFormView;

public class FormUpdateViewService implements IFormUpdateViewService {

	private IFormView view;

	public FormUpdateViewService(IFormView view) {
		this.view = view;
	}

	@Override
	public void afterUpdateView() {
	}
}
