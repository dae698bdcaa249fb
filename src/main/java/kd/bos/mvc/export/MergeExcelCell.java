/*
 * One header cell of an exported sheet while the header is merged: it holds the cell's key text,
 * an empty string for a missing or blank cell, so neighbouring cells compare with equals.
 */
package kd.bos.mvc.export;

class MergeExcelCell {

	private final String value;

	MergeExcelCell(String value) {
		this.value = value == null ? "" : value;
	}

	String getValue() {
		return value;
	}
}
