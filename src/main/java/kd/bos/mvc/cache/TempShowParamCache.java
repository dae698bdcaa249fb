/*
 * Holds a show parameter that is sent to the client by id ("showFormByClient") instead of as a
 * config: the parameter's JSON is kept in the shared page cache under a new id for the page cache
 * timeout.
 */
package kd.bos.mvc.cache;

import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.FormShowParameter;

public class TempShowParamCache {

	private static final String TEMP_SHOW_PARAM = ".tempshowparam";

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));

	public static String put(FormShowParameter param) {
		String id = UUID.randomUUID().toString().replace("-", "");
		cache.put(CacheKeyUtil.getAcctId() + TEMP_SHOW_PARAM, id, param.toString(),
				CacheKeyUtil.getPageCacheKeyTimeout());
		return id;
	}
}
