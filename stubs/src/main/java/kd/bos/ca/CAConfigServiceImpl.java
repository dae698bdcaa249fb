// Stand-in for the host platform's certificate-authority settings service: the demo host has no CA settings.
package kd.bos.ca;

import java.util.HashMap;
import java.util.Map;

public class CAConfigServiceImpl implements ICAConfigService {
	@Override
	public Map<String, Object> getCaConfig() {
		return new HashMap<>();
	}
}
