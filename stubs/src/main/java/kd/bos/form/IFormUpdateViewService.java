// Stand-in for the host platform's after-update-view service.
package kd.bos.form;

public interface IFormUpdateViewService {
	void afterUpdateView();
}
