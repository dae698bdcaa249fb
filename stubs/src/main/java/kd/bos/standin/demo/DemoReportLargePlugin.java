// Demo form plug-in of demo_report_large: its exports show their progress on the page's own progress bar.
package kd.bos.standin.demo;

import kd.bos.form.plugin.AbstractFormPlugin;

public class DemoReportLargePlugin extends AbstractFormPlugin {
	@Override
	public void initialize() {
		getPageCache().put("bos_export_showprogessform", "false");
	}
}
