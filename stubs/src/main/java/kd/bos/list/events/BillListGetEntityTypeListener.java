// Stand-in for the host platform's listener that may replace the entity type a list queries.
package kd.bos.list.events;

public interface BillListGetEntityTypeListener {
	void getEntityType(GetEntityTypeEventArgs e);
}
