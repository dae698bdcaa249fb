// Stand-in for the host platform's list column description of a number field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.option.ListShowZeroConfig;

public class NumberColumnDesc extends ColumnDesc {
	private ListShowZeroConfig listShowZeroConfig = new ListShowZeroConfig();

	public NumberColumnDesc(String key, IDataEntityProperty fieldProp) {
		super(key, fieldProp);
	}

	public ListShowZeroConfig getListShowZeroConfig() {
		return listShowZeroConfig;
	}

	public void setListShowZeroConfig(ListShowZeroConfig listShowZeroConfig) {
		this.listShowZeroConfig = listShowZeroConfig;
	}
}
