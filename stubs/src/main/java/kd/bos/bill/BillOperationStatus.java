// Stand-in for the host platform's operation status of a bill page.
package kd.bos.bill;

public enum BillOperationStatus {
	ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

	/** The status code the browser knows the status by. */
	public int getValue() {
		return ordinal();
	}
}
