// Stand-in for the host platform's kwc script controller metadata, read from its XML:
// <Controller isv app name version url scriptFile><Method name url httpMethod><Permission .../></Method></Controller>
package kd.bos.metadata.kwcform.manual;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Controller {
	private String isv;
	private String app;
	private String name;
	private String version;
	private String url;
	private String scriptFile;
	private final List<Method> methods = new ArrayList<>();

	public static Controller fromXML(String xml) throws DocumentException {
		Document doc = new SAXReader().read(new StringReader(xml));
		Element root = doc.getRootElement();
		Controller c = new Controller();
		c.isv = root.attributeValue("isv");
		c.app = root.attributeValue("app");
		c.name = root.attributeValue("name");
		c.version = root.attributeValue("version");
		c.url = root.attributeValue("url");
		c.scriptFile = root.attributeValue("scriptFile");
		for (Element e : root.elements("Method")) {
			Method m = new Method();
			m.setName(e.attributeValue("name"));
			m.setUrl(e.attributeValue("url", ""));
			m.setHttpMethod(e.attributeValue("httpMethod", "GET"));
			Element p = e.element("Permission");
			if (p != null) {
				Permission perm = new Permission();
				perm.setPermitAll(Boolean.parseBoolean(p.attributeValue("permitAll")));
				perm.setAnonymousUser(Boolean.parseBoolean(p.attributeValue("anonymousUser")));
				perm.setCheckRightApp(p.attributeValue("checkRightApp"));
				perm.setEntityNumber(p.attributeValue("entityNumber"));
				perm.setPermItemId(p.attributeValue("permItemId"));
				m.setPermission(perm);
			}
			c.methods.add(m);
		}
		return c;
	}

	public String buildFullNameAndVersion() {
		return isv + "-" + app + "-" + name + "-" + version;
	}

	/** The script class of this controller: {isv}.{app}.{name}. */
	public String buildScriptClassName() {
		return isv + "." + app + "." + name;
	}

	/** The script file with its app folder: {app}/{scriptFile}. */
	public String buildScriptFileNameWithApp() {
		return app + "/" + scriptFile;
	}

	public String getUrl() {
		return url;
	}

	public List<Method> getMethods() {
		return methods;
	}

	public String getScriptFile() {
		return scriptFile;
	}

	@Override
	public String toString() {
		return buildFullNameAndVersion();
	}
}
