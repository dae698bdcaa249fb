// Stand-in for the host platform's attachment field service.
package kd.bos.mservice.svc.attach;

public interface IAttachmentFieldModelProxy {
	boolean checkIfHasAttProp(String formId);

	void removeTempAttachments(String pageId);
}
