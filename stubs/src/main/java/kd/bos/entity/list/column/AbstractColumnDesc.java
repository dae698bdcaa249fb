// Stand-in for the host platform's description of one list column: the field it shows and its formatting.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

public abstract class AbstractColumnDesc {
	private final String key;
	private final IDataEntityProperty fieldProp;
	private String fieldKey;
	private String columnServiceName;
	private int formaType;
	private ListUserOption listUserOption;
	private FormatObject userFormat;
	private Map<String, Object> formatParams = new HashMap<>();
	private Map<String, Object> packageServiceResultMap = new HashMap<>();

	protected AbstractColumnDesc(String key, IDataEntityProperty fieldProp) {
		this.key = key;
		this.fieldKey = key;
		this.fieldProp = fieldProp;
	}

	public String getKey() {
		return key;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public String getColumnServiceName() {
		return columnServiceName;
	}

	public void setColumnServiceName(String columnServiceName) {
		this.columnServiceName = columnServiceName;
	}

	public int getFormaType() {
		return formaType;
	}

	public void setFormaType(int formaType) {
		this.formaType = formaType;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	public FormatObject getUserFormat() {
		return userFormat;
	}

	public void setUserFormat(FormatObject userFormat) {
		this.userFormat = userFormat;
	}

	public Map<String, Object> getFormatParams() {
		return formatParams;
	}

	public void setFormatParams(Map<String, Object> formatParams) {
		this.formatParams = formatParams;
	}

	public Map<String, Object> getPackageServiceResultMap() {
		return packageServiceResultMap;
	}

	public void setPackageServiceResultMap(Map<String, Object> packageServiceResultMap) {
		this.packageServiceResultMap = packageServiceResultMap;
	}
}
