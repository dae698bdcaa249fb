// Stand-in for the host platform's client view proxy: the buffer of actions sent to the browser.
package kd.bos.form;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.TreeView;

public interface IClientViewProxy {
	void setFocus(Map<String, Object> para);

	void removeAction(String actionName);

	void addAction(String actionName, Object param);

	List<Object> getActionResult();

	void clearControlsState();

	void preInvokeControlMethod(String key, String methodName, Object... parameters);

	void appendRow(String entryKey, List<Object> rowData);

	void insertRow(String entryKey, int row, List<Object> rowData, boolean insertBehind);

	void deleteRows(String entrykey, int[] rows, int currRowsCount);

	void moveUp(String entrykey, int[] rows);

	void moveDown(String entrykey, int[] rows, int rowCount);

	void moveBottom(String entrykey, int[] rows, int rowCount);

	void moveTop(String entrykey, int[] rows, int rowCount);

	void invokeControlMethod(String key, String methodName, Object... parameters);

	void setFieldProperty(String key, String property, Object v);

	AbstractGrid.GridState getEntryState(String entryKey);

	TreeView.TreeState getTreeState(String treeKey);

	void setNumFmtInfo(String propName, Map<String, Object> info);

	void setNumFmtInfos(Map<String, Object> infos);

	void setTimeZone(String propName, Map<String, Object> info);

	void setTimeZones(Map<String, Object> infos);

	AbstractGrid.GridState selectRows(String entryKey, int[] selRows, int focusRow);

	Set<String> getLazySummaryGrid();
}
