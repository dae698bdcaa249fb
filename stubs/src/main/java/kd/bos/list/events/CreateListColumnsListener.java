// Stand-in for the host platform's listener called when a list builds its columns.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

public interface CreateListColumnsListener {
	void createListColumns(BeforeCreateListColumnsArgs args);
}
