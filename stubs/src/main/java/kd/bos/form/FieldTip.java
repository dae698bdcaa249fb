// Stand-in for the host platform's tip shown next to a field.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {
	public enum FieldTipsLevel {
		Info, Warning, Error
	}

	public enum FieldTipsTypes {
		others
	}

	private String fieldKey;
	private FieldTipsLevel level;
	private boolean success;
	private FieldTipsTypes tipsType;
	private String tip;
	private DeleteRule deleteRule;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public FieldTipsLevel getLevel() {
		return level;
	}

	public void setLevel(FieldTipsLevel level) {
		this.level = level;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public FieldTipsTypes getTipsType() {
		return tipsType;
	}

	public void setTipsType(FieldTipsTypes tipsType) {
		this.tipsType = tipsType;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public DeleteRule getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(DeleteRule deleteRule) {
		this.deleteRule = deleteRule;
	}
}
