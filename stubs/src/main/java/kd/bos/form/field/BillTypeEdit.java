// Stand-in for the host platform's bill type field editor control.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.BindingContext;

public class BillTypeEdit extends BasedataPropEdit {

	/** Sends the bill type of the bound data entity to the browser. */
	public void bindData(BindingContext context) {
		Object value = ((DynamicObject) context.getDataEntity()).get(getFieldKey());
		getClientViewProxy().setFieldProperty(key, "v", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
	}
}
