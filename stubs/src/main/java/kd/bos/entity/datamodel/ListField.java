// Stand-in for the host platform's list field: a field of the listed entity (by dotted field name) and its properties.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;

public class ListField implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String fieldName;
	private String entityName;
	private String listFieldKey;
	private SortType sortType;
	private int summary;
	private boolean visible = true;
	private boolean seq;
	private boolean listBusinessField;
	private transient IDataEntityProperty fieldProp;
	private transient IDataEntityProperty srcFieldProp;

	public ListField() {
	}

	public ListField(String fieldName) {
		this.key = fieldName;
		this.fieldName = fieldName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSeq() {
		return seq;
	}

	public void setSeq(boolean seq) {
		this.seq = seq;
	}

	public boolean isListBusinessField() {
		return listBusinessField;
	}

	public void setListBusinessField(boolean listBusinessField) {
		this.listBusinessField = listBusinessField;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public void setFieldProp(IDataEntityProperty fieldProp) {
		this.fieldProp = fieldProp;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
		this.srcFieldProp = srcFieldProp;
	}

	/** A plain column over this field, keyed by the field's key. */
	public AbstractColumnDesc getColumnDesc(DynamicObjectType listType, String mainOrg, boolean forQing) {
		return new ColumnDesc(key, fieldProp != null ? fieldProp : listType.getProperty(fieldName));
	}

	/** List fields are equal when their keys are. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ListField && Objects.equals(key, ((ListField) obj).key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key);
	}
}
