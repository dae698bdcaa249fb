// Stand-in for the host platform's custom filter panel of a report.
package kd.bos.report.filter;

import kd.bos.form.container.Container;

public class ReportFilter extends Container {
}
