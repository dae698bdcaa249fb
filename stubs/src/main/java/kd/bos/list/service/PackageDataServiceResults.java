// Stand-in for the host platform's values a list column service returns, by row id.
package kd.bos.list.service;

import java.util.HashMap;
import java.util.Map;

public class PackageDataServiceResults {
	private Map<String, Object> packageDataServiceResultMap = new HashMap<>();

	public Map<String, Object> getPackageDataServiceResultMap() {
		return packageDataServiceResultMap;
	}

	public void setPackageDataServiceResultMap(Map<String, Object> map) {
		this.packageDataServiceResultMap = map;
	}
}
