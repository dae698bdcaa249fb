// Stand-in for the host platform's toolbar control: an item click runs the item's operation between its listeners' events.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Container {
	private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/** The browser's item click: before-click listeners may cancel, then the operation runs and the click listeners follow. */
	public void itemClick(String itemKey, String operationKey) {
		BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
		for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
			listener.beforeItemClick(before);
		}
		if (before.isCancel()) {
			return;
		}
		if (operationKey != null && !operationKey.isEmpty()) {
			view.invokeOperation(operationKey);
		}
		ItemClickEvent e = new ItemClickEvent(this, itemKey, operationKey);
		for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
			listener.itemClick(e);
		}
	}
}
