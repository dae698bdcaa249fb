// Stand-in for the host platform's event in which basedata controllers add filters to a basedata query.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent {
	private final List<QFilter> qfilters = new ArrayList<>();

	public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,
			BasedataControllerSourceEnum sourceType, Object control, String methodName) {
	}

	public List<QFilter> getQfilters() {
		return qfilters;
	}
}
