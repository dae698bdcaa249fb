// Stand-in for the host platform's privacy (field masking) service.
package kd.bos.form;

public interface IPrivacyService {
}
