// Stand-in for the host platform's base of every page control: a key bound to a view.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;

public class Control {
	protected String key;
	protected IFormView view;
	protected Container parent;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public Container getParent() {
		return parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public IDataModel getModel() {
		return view == null ? null : view.getModel();
	}

	protected IClientViewProxy getClientViewProxy() {
		return view == null ? null : view.getService(IClientViewProxy.class);
	}

	public void release() {
		view = null;
	}
}
