// Stand-in for the host platform's base of grid controls, with the grid's view state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Container {
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	/** The browser's row click: tells the row click listeners. */
	public void entryRowClick(int row) {
		RowClickEvent e = new RowClickEvent(this, row);
		for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
			listener.entryRowClick(e);
		}
	}

	public void entryRowDoubleClick(int row) {
		RowClickEvent e = new RowClickEvent(this, row);
		for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
			listener.entryRowDoubleClick(e);
		}
	}

	/** The grid's selection, focus and paging, kept in the page's control state map. */
	public static class GridState {
		private final String key;
		private final Map<String, Object> state;

		public GridState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		public String getKey() {
			return key;
		}

		public Map<String, Object> getState() {
			return state;
		}

		public Object get(String name) {
			return state.get(name);
		}

		public void put(String name, Object value) {
			state.put(name, value);
		}

		public void selectRow(int row) {
			selectRow(new int[] {row});
		}

		public void selectRow(int[] rows) {
			ArrayList<Integer> list = new ArrayList<>();
			for (int row : rows) {
				list.add(row);
			}
			state.put("selRows", list);
		}

		public int[] getSelectedRows() {
			Object rows = state.get("selRows");
			return rows == null ? new int[0] : ((List<?>) rows).stream().mapToInt(r -> ((Number) r).intValue()).toArray();
		}

		public boolean isSelectAllRows() {
			return Boolean.TRUE.equals(state.get("selectAll"));
		}

		public int getFocusRow() {
			return getInt("focusRow", -1);
		}

		public void setFocusRow(int row) {
			state.put("focusRow", row);
		}

		public String getFocusField() {
			return (String) state.get("fieldKey");
		}

		public int getPageRows() {
			return getInt("pageRows", 0);
		}

		public void setPageRows(int pageRows) {
			state.put("pageRows", pageRows);
		}

		public int getCurrentPageIndex() {
			return getInt("pageIndex", 1);
		}

		public void setKeepPageData(boolean keep) {
			state.put("keepPageData", keep);
		}

		private int getInt(String name, int defaultValue) {
			Object value = state.get(name);
			return value == null ? defaultValue : ((Number) value).intValue();
		}

		public void moveUp() {
			shift(-1);
		}

		public void moveDown() {
			shift(1);
		}

		private void shift(int delta) {
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				rows[i] += delta;
			}
			selectRow(rows);
		}

		/** The selected rows become the first rows of the grid. */
		public void moveTop() {
			int[] rows = new int[getSelectedRows().length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			selectRow(rows);
		}

		/** The selected rows become the last rows of a grid of rowCount rows. */
		public void moveBottom(int rowCount) {
			int[] rows = new int[getSelectedRows().length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = rowCount - rows.length + i;
			}
			selectRow(rows);
		}
	}
}
