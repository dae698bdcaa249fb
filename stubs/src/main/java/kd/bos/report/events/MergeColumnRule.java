// Stand-in for the host platform's rule that merges equal cells of report columns in an Excel export.
package kd.bos.report.events;

import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;

public interface MergeColumnRule {
	void init();

	List<String> getMergeColumns();

	void addMergedRegion(String fieldKey, Object value, int rowIndex, int columnIndex, Sheet sheet);

	void setBlank(Sheet sheet, int rowIndex, int columnIndex);

	void end(int rowIndex, Sheet sheet);
}
