/*
 * The page's privacy (field masking) service. This runtime masks no field itself; the service
 * holds the view for the plug-ins that look it up.
 */
package kd.bos.mvc.form;

import kd.bos.form.IFormView;
import kd.bos.form.IPrivacyService;

public class PrivacyService implements IPrivacyService {

	private IFormView view;

	public PrivacyService(IFormView view) {
		this.view = view;
	}
}
