// Stand-in for the host platform's listener called before a list page's rows are packed.
package kd.bos.entity.list.events;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;

public interface BeforePackageDataListener {
	void beforePackageData(BeforePackageDataEvent e);
}
