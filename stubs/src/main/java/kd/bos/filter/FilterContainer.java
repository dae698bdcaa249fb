// Stand-in for the host platform's filter panel above a list or report.
package kd.bos.filter;

import kd.bos.form.container.Container;
import kd.bos.list.ControlContext;

public class FilterContainer extends Container {
	private ControlContext context;

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	/** The filter values the panel last sent; this host keeps none between requests. */
	public FilterContainerFilterValues getCachedFilterValues() {
		return new FilterContainerFilterValues();
	}
}
