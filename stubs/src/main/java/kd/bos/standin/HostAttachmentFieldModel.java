// The host's attachment field service: temporary attachments uploaded to a page, kept per page id.
package kd.bos.standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;

public class HostAttachmentFieldModel implements IAttachmentFieldModelProxy {
	/** Whether the form's metadata has an attachment field. */
	@Override
	@SuppressWarnings("unchecked")
	public boolean checkIfHasAttProp(String formId) {
		Map<String, Object> meta = DemoData.meta(formId);
		List<Map<String, Object>> fields = meta == null ? null : (List<Map<String, Object>>) meta.get("fields");
		for (Map<String, Object> field : fields == null ? Collections.<Map<String, Object>>emptyList() : fields) {
			if ("attachment".equals(field.get("type"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void removeTempAttachments(String pageId) {
		HostStore.remove("tempattachments", pageId);
	}
}
