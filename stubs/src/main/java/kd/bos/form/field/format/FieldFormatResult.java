// Stand-in for the host platform's outcome of formatting one list cell.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;

public class FieldFormatResult {
	private boolean cancelRender;
	private Object formatFieldData;
	private List<String> noLinkKey = new ArrayList<>();

	public boolean isCancelRender() {
		return cancelRender;
	}

	public void setCancelRender(boolean cancelRender) {
		this.cancelRender = cancelRender;
	}

	public Object getFormatFieldData() {
		return formatFieldData;
	}

	public void setFormatFieldData(Object formatFieldData) {
		this.formatFieldData = formatFieldData;
	}

	public List<String> getNoLinkKey() {
		return noLinkKey;
	}
}
