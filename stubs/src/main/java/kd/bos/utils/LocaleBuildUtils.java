// Stand-in for the host platform's XML locale helpers; this host has no locale variables to replace.
package kd.bos.utils;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class LocaleBuildUtils {
	public static SAXReader getSaxReader() {
		return new SAXReader();
	}

	public static void replaceLocaleVars(String fileName, Document document, String lang) {
	}
}
