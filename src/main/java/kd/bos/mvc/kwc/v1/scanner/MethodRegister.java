/*
 * Registers handler methods of @RestController classes into a HandlerMapping by reflection. It
 * takes either a package-to-classes map with matching package-to-URL-prefix sets, or a plain set
 * of class names. scanAndRegister uses the map when it is present and otherwise the set. For each
 * class it builds a class URL from the class-level @RequestMapping and may reject the class by
 * prefix. It then joins that URL with each annotated method's path and registers every HTTP verb
 * against one shared controller instance.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.kwc.v1.annotation.DeleteMapping;
import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.PatchMapping;
import kd.bos.kwc.v1.annotation.PostMapping;
import kd.bos.kwc.v1.annotation.PutMapping;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RestController;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;

final class MethodRegister {

	private static final Log log = LogFactory.getLog(MethodRegister.class);

	private static final String SPEN_TYPE_KWC = "kwc";

	/**
	 * Only one of the two sources is set, depending on which constructor is used, and
	 * scanAndRegister picks the branch from whichever is non-null.
	 */
	private HandlerMapping handlerMapping;
	private Map<String, Set<String>> packageToUrls;
	private Map<String, Set<String>> packageToClasses;
	private Set<String> classNames;

	public MethodRegister(final HandlerMapping handlerMapping, final Set<String> classNames) {
		this.handlerMapping = handlerMapping;
		this.classNames = classNames;
	}

	public MethodRegister(final HandlerMapping handlerMapping,
			final Map<String, Set<String>> packageToUrls,
			final Map<String, Set<String>> packageToClasses) {
		this.handlerMapping = handlerMapping;
		this.packageToUrls = packageToUrls;
		this.packageToClasses = packageToClasses;
	}

	public void scanAndRegister() {
		if (packageToClasses != null) {
			for (Map.Entry<String, Set<String>> entry : packageToClasses.entrySet()) {
				Set<String> controllerClassNames = entry.getValue();
				// A package with no entry in packageToUrls yields null here, and
				// registerController then skips the prefix check for its classes.
				Set<String> urls = packageToUrls.get(entry.getKey());
				if (controllerClassNames == null || controllerClassNames.isEmpty()) {
					continue;
				}
				for (String className : controllerClassNames) {
					registerController(className, urls);
				}
			}
		} else if (classNames != null) {
			for (String className : classNames) {
				// Passing null means classes from the plain name set are never filtered by URL
				// prefix.
				registerController(className, null);
			}
		}
	}

	private void registerController(final String className, final Set<String> urlPrefixs) {
		try (EntityTraceSpan span = EntityTracer.create(SPEN_TYPE_KWC, "MethodRegister.registerController")) {
			log.debug("register controller: " + className);
			span.addLocaleTag("class", className);
			// A class that cannot be found is only logged at debug level in the catch below and is
			// skipped quietly.
			Class<?> controllerClass = Class.forName(className);
			if (!controllerClass.isAnnotationPresent(RestController.class)) {
				span.addLocaleTag("return_null", "@RestController is null");
				// 仅处理被RestController注解过的类
				return;
			}
			span.addLocaleTag("urlPrefixs", urlPrefixs);
			// Needs an accessible no-argument constructor. One instance is shared by every handler
			// method this class registers.
			Object controller = controllerClass.newInstance();
			String classUrl = "";
			if (controllerClass.isAnnotationPresent(RequestMapping.class)) {
				classUrl = controllerClass.getAnnotation(RequestMapping.class).value();
				// Ensures a leading slash, for example "api" becomes "/api". A class without
				// @RequestMapping keeps the empty class URL "".
				if (!classUrl.startsWith("/")) {
					classUrl = "/" + classUrl;
				}
			}
			span.addLocaleTag("classUrl", classUrl);
			if (urlPrefixs != null) {
				boolean pass = false;
				// This is a plain string prefix test, not a path-segment match. For example,
				// classUrl "/apix" passes the prefix "/api". An empty prefix set rejects every
				// class.
				for (String urlPrefix : urlPrefixs) {
					if (classUrl.startsWith(urlPrefix)) {
						pass = true;
						break;
					}
				}
				if (!pass) {
					span.addLocaleTag("return_null", "class not start with urlPrefix");
					return;
				}
			}
			// getDeclaredMethods excludes inherited methods, so handlers declared only in a
			// superclass are never registered.
			Method[] methods = controllerClass.getDeclaredMethods();
			for (Method method : methods) {
				RequestMappingInfo requestMappingInfo = getRequestMappingInfo(method);
				if (requestMappingInfo != null) {
					String fullUrl = buildFullUrl(classUrl, requestMappingInfo.path);
					for (String httpMethod : requestMappingInfo.httpMethods) {
						// A RuntimeException thrown by the mapping is not caught here and
						// propagates out of scanAndRegister.
						handlerMapping.registerHandlerMethod(fullUrl, httpMethod, controller, method);
					}
				}
			}
		} catch (ClassNotFoundException exp) {
			log.debug("scan " + className);
		} catch (InstantiationException | IllegalAccessException exp) {
			log.error("class " + className, exp);
		}
	}

	/**
	 * This joins the paths so that exactly one slash sits between them. For example, "/api/" with
	 * "users" gives "/api/users", and "" with "list" gives "/list". An empty method path returns
	 * the class URL unchanged.
	 */
	private String buildFullUrl(String classUrl, String methodUrl) {
		if (methodUrl.isEmpty()) {
			return classUrl;
		} else {
			if (!methodUrl.startsWith("/")) {
				methodUrl = "/" + methodUrl;
			}
			if (classUrl.endsWith("/") && methodUrl.startsWith("/")) {
				return classUrl + methodUrl.substring(1);
			} else {
				return classUrl + methodUrl;
			}
		}
	}

	private RequestMappingInfo getRequestMappingInfo(final Method method) {
		if (method.isAnnotationPresent(GetMapping.class)) {
			GetMapping annotation = method.getAnnotation(GetMapping.class);
			return new RequestMappingInfo(annotation.value(), "GET");
		} else if (method.isAnnotationPresent(PostMapping.class)) {
			PostMapping annotation = method.getAnnotation(PostMapping.class);
			return new RequestMappingInfo(annotation.value(), "POST");
		} else if (method.isAnnotationPresent(PutMapping.class)) {
			PutMapping annotation = method.getAnnotation(PutMapping.class);
			return new RequestMappingInfo(annotation.value(), "PUT");
		} else if (method.isAnnotationPresent(PatchMapping.class)) {
			PatchMapping annotation = method.getAnnotation(PatchMapping.class);
			return new RequestMappingInfo(annotation.value(), "PATCH");
		} else if (method.isAnnotationPresent(DeleteMapping.class)) {
			DeleteMapping annotation = method.getAnnotation(DeleteMapping.class);
			return new RequestMappingInfo(annotation.value(), "DELETE");
		} else if (method.isAnnotationPresent(RequestMapping.class)) {
			RequestMapping annotation = method.getAnnotation(RequestMapping.class);
			String[] methods = annotation.method();
			if (methods == null || methods.length == 0) {
				// A @RequestMapping with no declared methods is registered under the verb "*".
				methods = new String[]{"*"};
			}
			return new RequestMappingInfo(annotation.value(), methods);
		}
		return null;
	}

	private static class RequestMappingInfo {

		String path;
		String[] httpMethods;

		RequestMappingInfo(final String path, final String... httpMethods) {
			this.path = path;
			this.httpMethods = httpMethods;
		}

	}

}
