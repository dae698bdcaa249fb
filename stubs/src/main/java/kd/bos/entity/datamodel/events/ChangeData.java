// Stand-in for the host platform's one changed value of a property change: row, old and new value.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataEntity;

public class ChangeData extends RowDataEntity {
	private final int parentRowIndex;
	private final Object oldValue;
	private final Object newValue;

	public ChangeData(int rowIndex, int parentRowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
		super(rowIndex, dataEntity);
		this.parentRowIndex = parentRowIndex;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
