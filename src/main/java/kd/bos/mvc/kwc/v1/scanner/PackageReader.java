/*
 * Lists the classes of each configured controller package, from every directory and jar the class
 * loader has for it, keyed by the declared package name, and hands them with the package URLs to
 * MethodRegister. A package that fails to list is logged and skipped.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;

/**
 * Finds the classes of each configured controller package by asking the class loader for every
 * location of the package path and reading each jar's entries or each directory's files.
 * scanAndRegister lists each package in its own trace span and try block. A package that throws is
 * logged and left out of the class map, while MethodRegister still gets every package URL along
 * with the handler mapping.
 */
class PackageReader {
	private static final Log log = LogFactory.getLog(PackageReader.class);
	private static final String CLASS_SUFFIX = ".class";

	private HandlerMapping handlerMapping;
	private Map<String, Set<String>> packageToUrls;

	public PackageReader(HandlerMapping handlerMapping, Map<String, Set<String>> packageToUrls) {
		this.handlerMapping = handlerMapping;
		this.packageToUrls = packageToUrls;
	}

	public void scanAndRegister() {
		// A package whose listing failed has no entry here, though packageToUrls still holds it.
		Map<String, Set<String>> packageToClasses = new HashMap<>(packageToUrls.size());
		for (String packageName : packageToUrls.keySet()) {
			try (EntityTraceSpan span = EntityTracer.create("kwc", "PackageReader.scanAndRegister")) {
				span.addLocaleTag("package", packageName);
				packageToClasses.put(packageName, readClassNames(packageName));
			} catch (Exception exp) {
				log.error("scan package " + packageName, exp);
			}
		}

		new MethodRegister(handlerMapping, packageToUrls, packageToClasses).scanAndRegister();
	}

	/**
	 * Top-level classes directly in the package; nested classes and sub-packages are left out.
	 */
	private Set<String> readClassNames(String packageName) throws Exception {
		Set<String> classNames = new HashSet<>();
		String path = packageName.replace('.', '/');
		// A package split over several jars or directories yields one URL per location, and all of
		// them feed one set.
		Enumeration<URL> urls = PackageReader.class.getClassLoader().getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					// With path kd/a, kd/a/X.class passes, but kd/a/b/Y.class fails because a
					// slash follows at index 6 (after 5); the directory entry kd/a/ gives an empty
					// name, which addClassName rejects.
					if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
						addClassName(classNames, packageName, name.substring(path.length() + 1));
					}
				}
			} else if ("file".equals(url.getProtocol())) {
				// listFiles returns null for a non-directory or an I/O error; isFile then skips
				// sub-directories.
				File[] files = new File(url.toURI()).listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.isFile()) {
							addClassName(classNames, packageName, file.getName());
						}
					}
				}
			}
		}
		return classNames;
	}

	private void addClassName(Set<String> classNames, String packageName, String fileName) {
		// A '$' marks nested and anonymous classes, such as Foo$1.class, so they are dropped.
		if (fileName.endsWith(CLASS_SUFFIX) && fileName.indexOf('$') < 0) {
			classNames.add(packageName + "." + fileName.substring(0, fileName.length() - CLASS_SUFFIX.length()));
		}
	}
}
