/*
 * Default values of a form's fields: the default value the field's metadata declares.
 */
package kd.bos.mvc.form;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;

/**
 * createNewData asks this provider for a field's default only when no context variable of that
 * name is set.
 */
public class FormDefValueProvider extends DefaultDefValueProvider {

	private IFormView view;

	public FormDefValueProvider(IFormView view) {
		this.view = view;
	}

	@Override
	public Object getDefValue(IFieldHandle field) {
		// Only DynamicSimpleProperty fields carry a declared default; any other field gets null
		// and createNewData leaves it unset.
		return field instanceof DynamicSimpleProperty ? ((DynamicSimpleProperty) field).getDefaultValue() : null;
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle field) {
		Object defValue = getDefValue(field);
		// No default gives null rather than an empty wrapper.
		return defValue == null ? null : new FieldDefValue(defValue);
	}
}
