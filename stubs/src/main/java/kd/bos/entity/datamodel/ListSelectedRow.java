// Stand-in for the host platform's selected list row: primary keys of the row, its entry and sub-entry rows.
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class ListSelectedRow implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object primaryKeyValue;
	private Object queryEntityPrimayKeyValue;
	private int rowKey;
	private String billStatus;
	private String entryEntityKey;
	private Object entryPrimaryKeyValue;
	private String subEntryEntityKey;
	private Object subEntryPrimaryKeyValue;

	public ListSelectedRow() {
	}

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getQueryEntityPrimayKeyValue() {
		return queryEntityPrimayKeyValue;
	}

	public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
		this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
	}

	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	public boolean isEntryPkLongType() {
		return entryPrimaryKeyValue instanceof Long;
	}

	public String getSubEntryEntityKey() {
		return subEntryEntityKey;
	}

	public void setSubEntryEntityKey(String subEntryEntityKey) {
		this.subEntryEntityKey = subEntryEntityKey;
	}

	public Object getSubEntryPrimaryKeyValue() {
		return subEntryPrimaryKeyValue;
	}

	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
	}

	public boolean isSubEntryPkLongType() {
		return subEntryPrimaryKeyValue instanceof Long;
	}
}
