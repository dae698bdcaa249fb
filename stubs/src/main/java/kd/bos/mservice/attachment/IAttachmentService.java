// Stand-in for the host platform's attachment service.
package kd.bos.mservice.attachment;

public interface IAttachmentService {
	String getCustomAttachmentUrl(DisposableUrlParam param);
}
