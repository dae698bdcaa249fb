// Stand-in for the host platform's product-mode settings.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {
	List<String> getFormBlackList();

	void clearCacheInService();
}
