// Stand-in for the host platform's dispatcher to list column services; the demo data registers none.
package kd.bos.list;

import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;

public class ListColumnCompareServiceHelper {
	public static PackageDataServiceResults packageData(PackageDataServiceIn in) {
		return null;
	}
}
