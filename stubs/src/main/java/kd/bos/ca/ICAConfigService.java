// Stand-in for the host platform's certificate-authority settings service.
package kd.bos.ca;

import java.util.Map;

public interface ICAConfigService {
	Map<String, Object> getCaConfig();
}
