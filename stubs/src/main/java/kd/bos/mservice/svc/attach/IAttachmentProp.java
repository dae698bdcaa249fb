// Stand-in for the host platform's marker of attachment field properties.
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
