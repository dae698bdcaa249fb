/*
 * The page's mutex service: the page's data locks are registered with MutexHelper under the view
 * and released with it (FormController.releaseDataMutex).
 */
package kd.bos.mvc.form;

import kd.bos.form.IFormView;
import kd.bos.form.operate.IFormMutexService;

public class FormMutexService implements IFormMutexService {

	private IFormView view;

	public FormMutexService(IFormView view) {
		this.view = view;
	}
}
