// Stand-in for the host platform's event while one list row value is packaged for the client.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PackageDataEvent(Object source) {
		super(source);
	}
}
