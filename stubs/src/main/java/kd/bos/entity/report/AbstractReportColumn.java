// Stand-in for the host platform's base of report grid columns and column groups.
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.IBaseColumn;

public abstract class AbstractReportColumn implements IBaseColumn, Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private LocaleString caption;
	private boolean hide;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
}
