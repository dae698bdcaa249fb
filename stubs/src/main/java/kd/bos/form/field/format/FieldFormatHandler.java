// Stand-in for the host platform's list cell formatter: one plain cell value per column.
package kd.bos.form.field.format;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.permission.api.FieldControlRule;

public class FieldFormatHandler {
	private final FieldFormatContext context;
	private IDataEntityType entityType;

	public FieldFormatHandler(FieldFormatContext context) {
		this.context = context;
	}

	public void setEntityType(IDataEntityType entityType) {
		this.entityType = entityType;
	}

	/** Appends the column's value of the row to the cell list; a field the rule hides gives null. */
	public FieldFormatResult formatRow(DynamicObject row, AbstractColumnDesc col, FieldControlRule rule, List<Object> cells) {
		String name = col.getFieldProp() != null ? col.getFieldProp().getName() : col.getFieldKey();
		boolean hidden = rule != null && rule.getCanNotReadFields().contains(col.getFieldKey());
		Object value = hidden || !row.containsProperty(name) ? null : row.get(name);
		cells.add(value);
		FieldFormatResult result = new FieldFormatResult();
		result.setFormatFieldData(value);
		return result;
	}
}
