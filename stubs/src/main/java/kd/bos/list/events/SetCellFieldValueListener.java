// Stand-in for the host platform's listener called when a list cell's value is set.
package kd.bos.list.events;

public interface SetCellFieldValueListener {
	void setCellFieldValue(SetCellFieldValueArgs args);
}
