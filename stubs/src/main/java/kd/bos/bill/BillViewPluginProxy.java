// Stand-in for the host platform's bill plug-in proxy.
package kd.bos.bill;

import kd.bos.form.plugin.FormViewPluginProxy;

public class BillViewPluginProxy extends FormViewPluginProxy {
}
