// Stand-in for the host platform's plain list column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ColumnDesc extends AbstractColumnDesc {
	public ColumnDesc(String key, IDataEntityProperty fieldProp) {
		super(key, fieldProp);
	}
}
