// Stand-in for the host platform's total of one list column.
package kd.bos.entity.list;

import java.io.Serializable;

public class SummaryResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private Object value;

	public SummaryResult() {
	}

	public SummaryResult(String fieldName, Object value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
