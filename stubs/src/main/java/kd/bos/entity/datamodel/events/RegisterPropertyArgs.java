// Stand-in for the host platform's result of a list property registration: the dimension property and its filter.
package kd.bos.entity.datamodel.events;

import kd.bos.orm.query.QFilter;

public class RegisterPropertyArgs {
	private String dimensionPropName;
	private QFilter qFilter;

	public String getDimensionPropName() {
		return dimensionPropName;
	}

	public void setDimensionPropName(String dimensionPropName) {
		this.dimensionPropName = dimensionPropName;
	}

	public QFilter getQFilter() {
		return qFilter;
	}

	public void setQFilter(QFilter qFilter) {
		this.qFilter = qFilter;
	}
}
