// Stand-in for the host platform's list column description of an organization field, wrapping the field's own description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrgColumnDesc extends ColumnDesc {
	private final AbstractColumnDesc columnDesc;

	public OrgColumnDesc(String key, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
		super(key, fieldProp);
		this.columnDesc = columnDesc;
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}
}
