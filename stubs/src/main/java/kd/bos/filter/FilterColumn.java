// Stand-in for the host platform's filter column of a filter panel, bound to an entity field.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.control.Control;

public class FilterColumn extends Control {
	private String fieldName;
	private LocaleString caption;
	private MainEntityType entityType;
	private FilterField filterField;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public FilterField getFilterField() {
		return filterField;
	}

	/** Resolves the filter field from the entity and the field name. */
	public void addProp() {
		filterField = FilterField.create(entityType, fieldName);
	}
}
