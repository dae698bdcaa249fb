// Stand-in for the host platform's URL service: the context URL of the current request.
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {
	public static String getDomainContextUrl() {
		return RequestContext.get().getClientFullContextPath();
	}
}
