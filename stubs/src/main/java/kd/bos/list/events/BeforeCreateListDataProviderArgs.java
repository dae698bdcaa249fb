// Stand-in for the host platform's event raised before a list creates its data provider.
package kd.bos.list.events;

import java.util.EventObject;

public class BeforeCreateListDataProviderArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	public BeforeCreateListDataProviderArgs(Object source) {
		super(source);
	}
}
