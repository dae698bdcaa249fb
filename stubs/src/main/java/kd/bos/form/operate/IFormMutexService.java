// Stand-in for the host platform's form mutex service.
package kd.bos.form.operate;

public interface IFormMutexService {
}
