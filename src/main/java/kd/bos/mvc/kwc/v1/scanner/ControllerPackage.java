/*
 * One controller package declared in a KWC config file: the Java package name and the URL prefix
 * its controllers serve. KWCConfig binds it from the XML.
 */
package kd.bos.mvc.kwc.v1.scanner;

/**
 * 控制器包。
 */
public class ControllerPackage {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "{" + name + ", " + url + "}";
	}
}
