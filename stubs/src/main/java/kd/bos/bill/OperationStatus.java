// Stand-in for the host platform's operation status of a form page.
package kd.bos.bill;

public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
