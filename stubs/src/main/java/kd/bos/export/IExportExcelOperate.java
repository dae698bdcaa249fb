// Stand-in for the host platform's contract of pages that export to Excel.
package kd.bos.export;

public interface IExportExcelOperate {
	void exportExcel();
}
