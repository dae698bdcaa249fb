// Stand-in for the host platform's container control: a control with child controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;

public class Container extends Control {
	protected List<Control> items = new ArrayList<>();

	public List<Control> getItems() {
		return items;
	}

	public void setItems(List<Control> items) {
		this.items = items;
	}

	private List<String> collapseFields;

	/** The fields shown folded in the container's header, or null. */
	public List<String> getCollapseFields() {
		return collapseFields;
	}

	public void setCollapseFieldsVisible(List<String> visibleFields, List<String> hiddenFields) {
		view.getService(IClientViewProxy.class).invokeControlMethod(key, "setCollapseFieldsVisible", visibleFields, hiddenFields);
	}
}
