// Stand-in for the host platform's bill plug-in proxy.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.FormViewPluginProxy;

public class BillViewPluginProxy extends FormViewPluginProxy {

	/** After a bill page's record was read; the demo plug-ins have no bill events. */
	public void fireAfterLoadData(EventObject e) {
	}
}
