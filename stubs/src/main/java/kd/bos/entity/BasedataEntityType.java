// Stand-in for the host platform's basedata entity type: a bill entity type with number and name fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BasedataEntityType extends BillEntityType {
	private static final long serialVersionUID = 1L;

	public BasedataEntityType(String name, Map<String, Object> meta) {
		super(name, meta);
	}

	public String getNumberProperty() {
		return fieldOfType("number");
	}

	/** Class names of the basedata controllers, from "basedataControllers" of the metadata. */
	@SuppressWarnings("unchecked")
	public List<String> getBasedataControllersProp() {
		return new ArrayList<>((List<String>) getMeta().getOrDefault("basedataControllers", Collections.emptyList()));
	}

	public String getNameProperty() {
		return fieldOfType("name");
	}
}
