/*
 * The bill page's link from its data model to the view. Built once the page's model exists, it
 * registers the listener that reloads a bill when its bill type is switched.
 */
package kd.bos.mvc.form;

import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.form.IFormView;

public class UpdateViewService implements IUpdateView {

	private IFormView view;

	public UpdateViewService(IFormView view) {
		this.view = view;
		if (view instanceof IBillView) {
			view.getModel().addDataModelChangeListener(new BillTypeChangeListener((IBillView) view));
		}
	}
}
