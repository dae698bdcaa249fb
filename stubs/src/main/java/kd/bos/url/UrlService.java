// Stand-in for the host platform's URL service: the context URL of the current request.
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {
	public static String getDomainContextUrl() {
		return RequestContext.get().getClientFullContextPath();
	}

	/** The URL of an image behind the file server's auth check: the context URL and the path. */
	public static String getCheckAuthImageUrl(String path) {
		String context = getDomainContextUrl();
		return (context == null ? "" : context) + path;
	}
}
