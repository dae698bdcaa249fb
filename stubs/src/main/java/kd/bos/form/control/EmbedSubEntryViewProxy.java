// Stand-in for the host platform's client-proxy helper of embedded sub-entry grids.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.ClientViewProxy;

public class EmbedSubEntryViewProxy extends ControlViewProxy {
	public EmbedSubEntryViewProxy(ClientViewProxy clientViewProxy, IFormView view) {
	}

	/** The parent row of the sub-entry being written, or null when none is current. */
	public Integer getCurrentEntryPr(String key) {
		return null;
	}
}
