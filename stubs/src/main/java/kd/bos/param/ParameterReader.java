// Stand-in for the host platform's system parameters, read from the host's demo data.
package kd.bos.param;

import java.util.Map;

import kd.bos.standin.DemoData;

public class ParameterReader {
	@SuppressWarnings("unchecked")
	public static Map<String, Object> loadPublicParameterFromCache() {
		return (Map<String, Object>) DemoData.json("params/public.json");
	}
}
