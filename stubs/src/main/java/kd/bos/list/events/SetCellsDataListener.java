// Stand-in for the host platform's listener called when a list page's cells are filled.
package kd.bos.list.events;

public interface SetCellsDataListener {
	void setCellsData(SetCellsDataEvent e);
}
