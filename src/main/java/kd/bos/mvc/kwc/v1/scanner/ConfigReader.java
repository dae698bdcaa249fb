/*
 * Finds KWC config XML files on the classpath and turns them into a map from controller package
 * name to the URL prefixes it serves. Files are found either by probing one file name per
 * extension package number or by scanning every kwc/ directory and jar. scanPublicController
 * drives the flow: readPackageToUrls picks the file list, and readPackages checks URLs with
 * getUrl, settles URL conflicts with getPackageName and records contributing files in
 * configFieldNames. The result then goes to HandlerMapping and a PackageReader.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.consts.BOSExtPackage;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.handler.HandlerMapping;

class ConfigReader implements IConfigReader {
	private static final String TARGET_DIR = "kwc/";
	private static final String FILE_PREFIX = "kd_";
	private static final String FILE_SUFFIX = "_kwcconfig.xml";
	private static final String SPAN_TYPE_KWC = "kwc";
	private static final Log log = LogFactory.getLog(ConfigReader.class);

	// true: 按扩展包查找配置文件; false: 扫描kwc/目录下的配置文件
	private boolean readByBOSExtPackage = false;
	/**
	 * Paths of config files that gave at least one accepted URL. readPackages fills it, and it
	 * keeps growing across calls because nothing here clears it.
	 */
	private Set<String> configFieldNames = new HashSet<>(32);

	private Set<String> getConfigFieldNames() {
		return configFieldNames;
	}

	@Override
	public void scanPublicController(HandlerMapping handlerMapping) {
		// Must run before getConfigFieldNames is read below, because readPackages is what fills
		// configFieldNames.
		Map<String, Set<String>> packageToUrls = readPackageToUrls();

		handlerMapping.addConfigFileNames(getConfigFieldNames());

		handlerMapping.addControllerPackageNames(packageToUrls.keySet());

		PackageReader packageReader = new PackageReader(handlerMapping, packageToUrls);
		packageReader.scanAndRegister();
	}

	@Override
	public void scanPrivateController(HandlerMapping handlerMapping) {

	}

	/**
	 * Picks the discovery strategy from readByBOSExtPackage and turns the paths it finds into the
	 * package-to-URL map.
	 */
	private Map<String, Set<String>> readPackageToUrls() {
		try (EntityTraceSpan span2 = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.readPackageToUrls")) {
			List<String> configFileNames = null;
			span2.addLocaleTag("readByBOSExtPackage", readByBOSExtPackage);
			if (readByBOSExtPackage) {
				configFileNames = scanConfigFileByExtpackage();
			} else {
				configFileNames = scanConfigFileByDir();
			}

			return readPackages(configFileNames);
		}
	}

	/**
	 * Works in two passes. First it groups every valid (url, package) declaration by URL across
	 * all files, then it inverts that into package name to URL set, dropping URLs whose
	 * declarations disagree. A file that throws is logged and skipped, so the other files are
	 * still read. Example: a.xml maps /kd/x to p1 and b.xml maps /kd/x to p1 and /kd/y to p2,
	 * which gives {p1=[/kd/x], p2=[/kd/y]}.
	 */
	private Map<String, Set<String>> readPackages(List<String> configFileNames) {
		Map<String, List<PackageItem>> urlToPackages = new HashMap<>(32);
		for (String configFileName : configFileNames) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.readPackages");) {
				span.addLocaleTag("file", configFileName);
				KWCConfig kwcConfig = KWCConfig.load(configFileName);
				if (null == kwcConfig) {
					continue;
				}

				int i = 0;
				for (ControllerPackage controllerPackage : kwcConfig.getControllerPackages()) {
					String packageName = controllerPackage.getName();
					String url = getUrl(configFileName, packageName, controllerPackage.getUrl());
					// Declarations with an invalid URL or a blank package name are dropped here,
					// so they never reach the conflict check.
					if (null != url && StringUtils.isNotBlank(packageName)) {
						List<PackageItem> list = urlToPackages.get(url);
						if (list == null) {
							list = new ArrayList<>(1);
							urlToPackages.put(url, list);
						}
						list.add(new PackageItem(configFileName, controllerPackage));
					}
					i++;
				}

			} catch (Throwable exp) {
				log.error(exp);
			}
		}

		Map<String, Set<String>> configUrls = new HashMap<>(32);

		for (Map.Entry<String, List<PackageItem>> entry : urlToPackages.entrySet()) {
			String url = entry.getKey();
			List<PackageItem> list = entry.getValue();

			String packageName = getPackageName(url, list);
			if (StringUtils.isNotBlank(packageName)) {
				// Only the first declaring file of each URL is recorded, even when several files
				// agree on it.
				configFieldNames.add(list.get(0).getConfigFile()); // 配置里面控制器包和url有对应,但是这里List一般只有一个元素
				Set<String> urls = configUrls.get(packageName);
				if (urls == null) {
					urls = new HashSet<>(1);
					configUrls.put(packageName, urls);
				}
				urls.add(url);
			}
		}

		return configUrls;
	}

	/**
	 * Probes one fixed file name per extension package number instead of listing directories.
	 * Numbers are lower-cased, those starting with app_ are skipped and an ext_ prefix is
	 * stripped, so EXT_ABC becomes kwc/kd_abc_kwcconfig.xml. The path is kept only if the class
	 * loader finds it.
	 */
	private List<String> scanConfigFileByExtpackage() {
		List<String> configFileNames = new ArrayList<>(8);
		String[] cloudNumbers = BOSExtPackage.getExtPackageNumbers();
		for (String cloudNumber : cloudNumbers) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.scanConfigFileByExtpackage")) {
				String appNumber = cloudNumber.toLowerCase();
				if (appNumber.startsWith("app_")) {// 本应用,不需要了
					continue;
				}

				if (appNumber.startsWith("ext_")) {
					appNumber = appNumber.substring(4);
				}

				String fileName = TARGET_DIR + FILE_PREFIX + appNumber + FILE_SUFFIX;

				URL url = ConfigReader.class.getClassLoader().getResource(fileName);
				if (null != url) {// 存在就认定是一个configfield
					configFileNames.add(fileName);
					span.addLocaleTag("app", appNumber);
					span.addLocaleTag("kwc.config.file", fileName);
				}
			} catch (Throwable exp) {
				log.error(exp);
			}
		}

		return configFileNames;
	}

	/**
	 * Asks the class loader for every kwc/ root, which may be several jars and directories. For a
	 * jar it walks all entries of the whole jar and keeps names that start with kwc/kd_ and end
	 * with _kwcconfig.xml. Directories are walked recursively, and other URL protocols are
	 * ignored. An IO or URI error stops the scan but keeps the paths already found.
	 */
	private List<String> scanConfigFileByDir() {
		List<String> configPaths = new ArrayList<>(8);
		try {
			// 获取类加载器
			ClassLoader classLoader = ControllerScanner.class.getClassLoader();

			// 获取配置文件所在的目录
			Enumeration<URL> resourceUrls = classLoader.getResources(TARGET_DIR);
			while (resourceUrls.hasMoreElements()) {
				URL resourceUrl = resourceUrls.nextElement();
				String protocol = resourceUrl.getProtocol();
				if ("jar".equals(protocol)) {
					JarURLConnection connection = (JarURLConnection) resourceUrl.openConnection();
					JarFile jarFile = connection.getJarFile();
					Enumeration<JarEntry> entries = jarFile.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						if (entry.getName().startsWith(TARGET_DIR + FILE_PREFIX)
								&& entry.getName().endsWith(FILE_SUFFIX)) {
							try (EntityTraceSpan span2 = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.scanJar")) {
								configPaths.add(entry.getName());
								span2.addLocaleTag("jar",
										"jar:".concat(resourceUrl.toString()).concat("!/").concat(entry.getName()));
								span2.addLocaleTag("file", entry.getName());
							}
						}
					}
				} else if ("file".equals(protocol)) {
					// 在本地文件系统中扫描配置文件
					File controllerDir = new File(resourceUrl.toURI());
					scanLocalDir(controllerDir, configPaths);
				}
			}
		} catch (IOException | URISyntaxException exp) {
			log.error(exp);
		}

		return configPaths;
	}

	private void scanLocalDir(File dir, List<String> configPaths) {
		scanLocalDir(dir, dir, configPaths);
	}

	private void scanLocalDir(File root, File dir, List<String> configPaths) {
		if (null == dir || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				scanLocalDir(root, file, configPaths);
			} else {
				String fileName = file.getName();
				if (fileName.endsWith(FILE_SUFFIX) && fileName.startsWith(FILE_PREFIX)) {
					try (EntityTraceSpan span2 = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.scanLocalDir")) {
						// Appends the part of the file path after root's absolute path and its
						// separator to kwc/, which gives a classpath-style path like a jar entry
						// name.
						String classpathPath = TARGET_DIR
								+ file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
						configPaths.add(classpathPath);
						span2.addLocaleTag("dir", dir.getAbsolutePath());
						span2.addLocaleTag("file", classpathPath);
					} catch (Exception exp) {
						log.error("scan " + file.getAbsoluteFile(), exp);
					}
				}
			}
		}
	}

	/**
	 * Normalizes a declared URL, or returns null with a warning when it is unusable. The URL is
	 * trimmed, given a leading slash, must start with /kd/ and needs a segment after kd. For
	 * example, kd/app/user becomes /kd/app/user and passes. /kd/ splits into only two parts,
	 * because split drops trailing empty strings, so it fails the length check.
	 */
	private String getUrl(String configField, String packageName, String url) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.getUrl");) {
			span.addLocaleTag("packageName", packageName);
			span.addLocaleTag("url", url);
			if (StringUtils.isBlank(url)) {
				log.warn(configField + " - " + packageName + "is error: url is null");
				span.addLocaleTag("return_null", "url is null");
				return null;
			}
			String tmp = url.trim();
			if (!tmp.startsWith("/")) {
				tmp = "/" + tmp;
			}
			if (!tmp.startsWith("/kd/")) {
				log.warn(configField + " - " + packageName + "is error: " + url + " not start with /kd/");
				span.addLocaleTag("return_null", "url not start with /kd/");
				return null;
			}

			// 层级不能少于2层
			String[] urlSegments = tmp.split("/");
			if (urlSegments.length < 3) {
				log.warn(configField + " - " + packageName + "is error: " + url + " level less then 2");
				span.addLocaleTag("return_null", "url level less then 2");
				return null;
			}

			return tmp;
		}
	}

	/**
	 * Decides which package owns a URL. A single declaration wins outright. Several declarations
	 * are accepted only if they all name the same package. Otherwise every declaring file is
	 * logged as a duplicate and null is returned, so readPackages drops the URL; /kd/x declared
	 * for p1 and for p2 yields null.
	 */
	private String getPackageName(String url, List<PackageItem> list) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "ConfigReader.getPackageName")) {
			span.addLocaleTag("url", url);
			if (list.isEmpty()) {
				span.addLocaleTag("return_null", "list is empty");
				return null;
			}

			if (list.size() == 1) {
				String packageName = list.get(0).getControllerPackage().getName();
				span.addLocaleTag("packageName", packageName);
				return packageName;
			}

			if (!list.isEmpty()) {
				Set<String> packageNames = new HashSet<>(list.size());
				for (PackageItem item : list) {
					String name = item.getControllerPackage().getName();
					packageNames.add(name);
				}
				if (packageNames.size() == 1) {
					String packageName = packageNames.iterator().next();
					span.addLocaleTag("packageName", packageName);
					return packageName;
				}

				StringBuilder sb = new StringBuilder();
				sb.append("url - [").append(url).append("] is duplicate: ");
				for (PackageItem item : list) {
					sb.append(item.getConfigFile()).append(",");
				}

				log.warn(sb.toString());
				span.addLocaleTag("return_null", sb.toString());
			}

			return null;
		}
	}

	/**
	 * Pairs a package declaration with the config file it came from, so duplicates can be reported
	 * per file.
	 */
	public static class PackageItem {
		private String configFile;
		private ControllerPackage controllerPackage;

		public PackageItem(String configFile, ControllerPackage controllerPackage) {
			this.configFile = configFile;
			this.controllerPackage = controllerPackage;
		}

		public String getConfigFile() {
			return this.configFile;
		}

		public ControllerPackage getControllerPackage() {
			return this.controllerPackage;
		}
	}
}
