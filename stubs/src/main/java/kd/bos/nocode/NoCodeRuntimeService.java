// Stand-in for the host platform's no-code runtime service.
package kd.bos.nocode;

public interface NoCodeRuntimeService {
	boolean isNoCodeBill(String entityNumber);
}
