// Stand-in for the host platform's base of the model behind a report tree.
package kd.bos.report;

public abstract class AbstractReportTreeModel extends AbstractReportModel {
}
