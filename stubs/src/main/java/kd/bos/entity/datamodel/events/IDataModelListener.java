// Stand-in for the host platform's listener of data-model life events.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public interface IDataModelListener {
	default void afterCreateNewData(EventObject e) {
	}
}
