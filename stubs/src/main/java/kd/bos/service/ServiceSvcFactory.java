// Stand-in for the host platform's second service factory; it hands out the same services as ServiceFactory.
package kd.bos.service;

public class ServiceSvcFactory {
	public static <T> T getService(Class<T> type) {
		return ServiceFactory.getService(type);
	}
}
