// Stand-in for the host platform's basedata helper: creates the basedata controller plug-ins by class name.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

public class BasedataHelper {
	public static List<IBasedataController> createPlugin(List<String> classNames) {
		List<IBasedataController> plugins = new ArrayList<>();
		for (String className : classNames) {
			try {
				plugins.add((IBasedataController) Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create basedata controller " + className, e);
			}
		}
		return plugins;
	}
}
