// Stand-in for the host platform's base class of form plug-ins.
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public abstract class AbstractFormPlugin implements IFormPlugin {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view == null ? null : view.getModel();
	}

	public IPageCache getPageCache() {
		return view == null ? null : view.getPageCache();
	}
}
