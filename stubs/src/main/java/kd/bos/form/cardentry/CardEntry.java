// Stand-in for the host platform's card entry control.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

	/** Shows or hides child fields of one card (or, -1, of all). */
	public void setChildVisible(Boolean visible, int row, String[] keys) {
		getClientViewProxy().invokeControlMethod(key, "setChildVisible", visible, row, keys);
	}
}
