// Stand-in for the host platform's combo (drop-down) field property.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
	private static final long serialVersionUID = 1L;
	private List<ValueMapItem> comboItems = new ArrayList<>();

	public ComboProp() {
		super(String.class);
	}

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}

	/** The caption of the item stored as value, or the value itself when no item has it. */
	public String getItemByName(String value) {
		for (ValueMapItem item : comboItems) {
			if (item.getValue() != null && item.getValue().equals(value)) {
				return item.getName() == null ? value : item.getName().toString();
			}
		}
		return value;
	}
}
