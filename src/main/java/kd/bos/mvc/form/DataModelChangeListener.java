/*
 * Listens to a model shown on a page other than the page's own (a flex field's model): each value
 * change is written to the client by refreshing that field's control.
 */
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

public class DataModelChangeListener implements IDataModelChangeListener {

	private IFormView view;

	public DataModelChangeListener(IFormView view) {
		this.view = view;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		view.updateView(e.getProperty().getName());
	}
}
