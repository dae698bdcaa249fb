// Stand-in for the host platform's list set-filter listener.
package kd.bos.form.events;

public interface SetFilterListener {
	void setFilter(SetFilterEvent e);
}
