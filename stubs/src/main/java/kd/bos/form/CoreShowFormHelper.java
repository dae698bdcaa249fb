// Stand-in for the host platform's show-form helper for lists.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class CoreShowFormHelper {
	public static ListShowParameter createShowListForm(String formId, boolean multiSelect) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formId);
		parameter.setMultiSelect(multiSelect);
		return parameter;
	}
}
