// Stand-in for the host platform's basedata controller plug-in, which adds filters to basedata queries.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {
	void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event);
}
