// Stand-in for the host platform's exporter of grid columns and rows to a file.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.permission.api.FieldControlRules;

public interface IExporter<T extends IBaseColumn> {
	String export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);

	String export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider,
			List<RowCellStyle> rowCellStyles);

	void endExport();

	/** Exports a list page for printing; exporters that do not print return null. */
	default String export(FieldControlRules fieldControlRules, String billFormId, List<?> columns,
			QueryResult queryResult, Map<String, Object> columnSetting, PaperSetting paperSetting) {
		return null;
	}
}
