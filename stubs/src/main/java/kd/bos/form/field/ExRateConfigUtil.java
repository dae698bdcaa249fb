// Stand-in for the host platform's exchange-rate settings sender; the demo host has no currencies.
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class ExRateConfigUtil {
	public static void sendExRateConfigAction(IFormView view) {
	}
}
