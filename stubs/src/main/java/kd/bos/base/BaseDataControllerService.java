// Stand-in for the host platform's basedata controller service, called by name through DispatchServiceHelper.
package kd.bos.base;

import java.util.List;
import java.util.Map;

import kd.bos.entity.param.ShowColumn;
import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.standin.DemoData;

public class BaseDataControllerService {
	/** The extra fuzzy-search columns of the basedata, from "fuzzySearchColumns" of its metadata. */
	@SuppressWarnings("unchecked")
	public AddFuzzySearchEvent addFuzzySearchField(String entityNumber) {
		AddFuzzySearchEvent event = new AddFuzzySearchEvent();
		Map<String, Object> meta = DemoData.meta(entityNumber);
		if (meta != null && meta.get("fuzzySearchColumns") instanceof List) {
			for (Map<String, Object> col : (List<Map<String, Object>>) meta.get("fuzzySearchColumns")) {
				event.getShowColumns().add(new ShowColumn((String) col.get("key"), (String) col.get("caption"), 100, true));
			}
		}
		return event;
	}
}
