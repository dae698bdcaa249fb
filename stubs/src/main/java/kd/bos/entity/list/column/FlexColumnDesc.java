// Stand-in for the host platform's list column description of a flex field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends ColumnDesc {
	private final IDataEntityProperty srcFieldProp;
	private final String basePropKey;

	public FlexColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, String basePropKey) {
		super(key, fieldProp);
		this.srcFieldProp = srcFieldProp;
		this.basePropKey = basePropKey;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public String getBasePropKey() {
		return basePropKey;
	}
}
