// Stand-in for the host platform's listener called before a list creates its data provider.
package kd.bos.list.events;

public interface CreateListDataProviderListener {
	void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
