/*
 * What QueryBuilderFactory needs besides the provider: whether the provider is a custom one (its
 * fields are selected by name instead of being registered on a synthetic type) and the list's
 * context with its order, paging and selection options.
 */
package kd.bos.mvc.list;

class QueryBuilderContext {

	private final boolean customListDataProvider;

	private final BillListContext billListContext;

	QueryBuilderContext(boolean isCustomListDataProvider, BillListContext billListContext) {
		this.customListDataProvider = isCustomListDataProvider;
		this.billListContext = billListContext;
	}

	boolean isCustomListDataProvider() {
		return customListDataProvider;
	}

	BillListContext getBillListContext() {
		return billListContext;
	}
}
