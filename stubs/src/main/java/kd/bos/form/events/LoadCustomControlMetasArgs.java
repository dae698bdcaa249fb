// Stand-in for the host platform's arguments of the load-custom-control-metas event.
package kd.bos.form.events;

import java.util.EventObject;

public class LoadCustomControlMetasArgs extends EventObject {
	public LoadCustomControlMetasArgs(Object source) {
		super(source);
	}
}
