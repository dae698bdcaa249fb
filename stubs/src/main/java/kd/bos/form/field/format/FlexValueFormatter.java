// Stand-in for the host platform's formatter of flex field values; the demo reports have no flex columns.
package kd.bos.form.field.format;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatter {
	private final FieldFormatContext context;
	private final String fieldKey;
	private boolean expandBaseProp;
	private Map<String, Object> baseKeyMapFlexProperties;

	public FlexValueFormatter(FieldFormatContext context, String fieldKey) {
		this.context = context;
		this.fieldKey = fieldKey;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}

	public void setBaseKeyMapFlexProperties(Map<String, Object> baseKeyMapFlexProperties) {
		this.baseKeyMapFlexProperties = baseKeyMapFlexProperties;
	}

	/** The row's value of the flex field, as it is stored. */
	public Object getDisplayValueForReport(DynamicObject row, FlexProp flexProp, String basePropertyKey) {
		return row.get(flexProp.getName());
	}
}
