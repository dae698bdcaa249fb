// Stand-in for the host platform's arguments of the before-create-list-columns event: the list's columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;

public class BeforeCreateListColumnsArgs extends EventObject {
	private final List<IListColumn> listColumns = new ArrayList<>();
	private final List<ListColumnGroup> listGroupColumns = new ArrayList<>();
	private final List<IListColumn> mergeListColumns = new ArrayList<>();
	private final List<IListColumn> dynamicTextListColumns = new ArrayList<>();

	public BeforeCreateListColumnsArgs(Object source) {
		super(source);
	}

	public List<IListColumn> getListColumns() {
		return listColumns;
	}

	public List<ListColumnGroup> getListGroupColumns() {
		return listGroupColumns;
	}

	public List<IListColumn> getMergeListColumns() {
		return mergeListColumns;
	}

	public List<IListColumn> getDynamicTextListColumns() {
		return dynamicTextListColumns;
	}
}
