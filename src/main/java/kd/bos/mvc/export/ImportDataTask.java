/*
 * Imports uploaded Excel files into the entity BillFormId; the scheduler runs it for
 * AbstractListView.importData. The first row of each file's first sheet names the columns, by
 * field key or caption; each later non-empty row becomes one record whose fields take the cells (a
 * basedata field takes the number, else the name, of the referenced record) and is saved with the
 * entity's save operation. The record's number (bill number) decides: type "new" adds records and
 * refuses a number already taken, "override" updates the record of the number and refuses an
 * unknown one, "overridenew" does either. Progress is fed back per row; the custom data ends with
 * the counts and the messages of the refused rows. Import plug-ins and extend data are not run.
 */
package kd.bos.mvc.export;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 引入数据任务
 */
public class ImportDataTask extends AbstractTask {

	private static final Log log = LogFactory.getLog(ImportDataTask.class);

	private static final String NEW = "new";

	private static final String OVERRIDE = "override";

	private final DataFormatter formatter = new DataFormatter();

	@Override
	@SuppressWarnings("unchecked")
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		String type = (String) params.get("Type");
		String billFormId = (String) params.get("BillFormId");
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(billFormId);
		String numberKey = entityType instanceof BillEntityType && ((BillEntityType) entityType).getBillNo() != null
				? ((BillEntityType) entityType).getBillNo() : "number";
		List<String> messages = new ArrayList<>();
		int total = 0;
		int success = 0;
		for (String url : (List<String>) params.get("Urls")) {
			try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
					Workbook wb = WorkbookFactory.create(in)) {
				Sheet sheet = wb.getSheetAt(0);
				List<IDataEntityProperty> columns = columns(entityType, sheet.getRow(sheet.getFirstRowNum()));
				for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
					Row row = sheet.getRow(r);
					if (row == null || isBlank(row)) {
						continue;
					}
					total++;
					String error = importRow(entityType, numberKey, type, columns, row, billFormId);
					if (error == null) {
						success++;
					} else {
						messages.add(String.format("Row %d: %s", r + 1, error));
					}
					feedbackProgress(Math.min(99, r * 100 / Math.max(1, sheet.getLastRowNum())), null, null);
				}
			} catch (IOException | RuntimeException e) {
				log.error("import of " + url + " failed", e);
				throw new KDException(e, BosErrorCode.systemError);
			}
		}
		Map<String, Object> data = new HashMap<>();
		data.put("total", total);
		data.put("success", success);
		data.put("fail", total - success);
		data.put("messages", messages);
		feedbackProgress(100, null, data);
	}

	/** The property each header cell names by key or caption, null for an unknown or blank one. */
	private List<IDataEntityProperty> columns(MainEntityType entityType, Row header) {
		List<IDataEntityProperty> columns = new ArrayList<>();
		for (int c = 0; header != null && c < header.getLastCellNum(); c++) {
			String name = formatter.formatCellValue(header.getCell(c)).trim();
			IDataEntityProperty found = entityType.getProperty(name);
			for (IDataEntityProperty property : entityType.getProperties()) {
				if (found == null && property.getDisplayName() != null && name.equals(property.getDisplayName().toString())) {
					found = property;
				}
			}
			columns.add(name.isEmpty() ? null : found);
		}
		return columns;
	}

	/** Saves the row as a record; the reason it was refused, or null. */
	private String importRow(MainEntityType entityType, String numberKey, String type, List<IDataEntityProperty> columns,
			Row row, String billFormId) {
		Map<String, Object> values = new HashMap<>();
		for (int c = 0; c < columns.size(); c++) {
			IDataEntityProperty property = columns.get(c);
			Cell cell = row.getCell(c);
			if (property != null && cell != null && !formatter.formatCellValue(cell).trim().isEmpty()) {
				Object value;
				try {
					value = value(property, cell);
				} catch (IllegalArgumentException e) {
					return e.getMessage();
				}
				if (value == null) {
					return String.format("\"%s\" of %s is not found.", formatter.formatCellValue(cell), property.getName());
				}
				values.put(property.getName(), value);
			}
		}
		Object number = values.get(numberKey);
		DynamicObject existing = number == null ? null
				: BusinessDataServiceHelper.loadSingleFromCache(billFormId, new QFilter[] { new QFilter(numberKey, "=", number) });
		if (existing != null && NEW.equals(type)) {
			return String.format("%s %s already exists.", numberKey, number);
		}
		if (existing == null && OVERRIDE.equals(type)) {
			return String.format("%s %s does not exist.", numberKey, number);
		}
		DynamicObject obj = existing == null ? new DynamicObject(entityType)
				: BusinessDataServiceHelper.load(new Object[] { existing.getPkValue() }, entityType)[0];
		// a new record starts with the entity's default values
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (existing == null && property instanceof DynamicSimpleProperty
					&& ((DynamicSimpleProperty) property).getDefaultValue() != null) {
				obj.set(property.getName(), ((DynamicSimpleProperty) property).getDefaultValue());
			}
		}
		values.forEach(obj::set);
		OperationResult result = OperationServiceHelper.executeOperate("save", billFormId, new DynamicObject[] { obj },
				OperateOption.create());
		return result == null || result.isSuccess() ? null : result.getMessage();
	}

	/**
	 * The cell as the property's value: a referenced record, a date, or the cell's text converted to
	 * the property's type; null for a reference that is not found.
	 */
	private Object value(IDataEntityProperty property, Cell cell) {
		String text = formatter.formatCellValue(cell).trim();
		if (property instanceof BasedataProp) {
			String baseEntityId = ((BasedataProp) property).getBaseEntityId();
			DynamicObject ref = BusinessDataServiceHelper.loadSingleFromCache(baseEntityId,
					new QFilter[] { new QFilter("number", "=", text) });
			return ref != null ? ref
					: BusinessDataServiceHelper.loadSingleFromCache(baseEntityId, new QFilter[] { new QFilter("name", "=", text) });
		}
		Class<?> type = property.getPropertyType();
		if (Date.class.isAssignableFrom(type)) {
			try {
				return cell.getCellType() == CellType.NUMERIC ? cell.getDateCellValue() : new SimpleDateFormat("yyyy-MM-dd").parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException(text + " is not a date", e);
			}
		}
		return type == null || type == Object.class || type == String.class ? text : ConvertUtils.convert(text, type);
	}

	private boolean isBlank(Row row) {
		for (Cell cell : row) {
			if (!formatter.formatCellValue(cell).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
