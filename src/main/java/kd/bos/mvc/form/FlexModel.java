/*
 * The data model of a flex field's values: a FormDataModel of the flex entity type that joins the
 * page it is shown on (its page id and service map) and keeps its state in that page's cache apart
 * from the page's own model.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class FlexModel extends FormDataModel {

	public FlexModel(MainEntityType entityType) {
		super(null, null, new HashMap<>());
		this.entityType = entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setServices(Map<Class<?>, Object> services) {
		this.services = services;
	}

	@Override
	protected String getCachePrefix() {
		return "flexmodel." + entityType.getName() + ".";
	}
}
