// Stand-in for the host platform's binding context: the data entity a control binds, with its row indexes.
package kd.bos.form;

public class BindingContext {
	private final Object dataEntity;
	private final int rowIndex;
	private final int parentRowIndex;

	public BindingContext(Object dataEntity, int rowIndex, int parentRowIndex) {
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}
}
