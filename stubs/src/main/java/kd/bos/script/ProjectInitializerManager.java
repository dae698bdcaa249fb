// Stand-in for the host platform's script engine manager: an engine is handed out only after initialize.
package kd.bos.script;

public class ProjectInitializerManager {
	private static volatile String project;

	public static void initialize(String projectName) {
		project = projectName;
	}

	public static Object getEngineAutoDebug(String scriptPath) {
		if (project == null) {
			throw new IllegalStateException("script engine not initialized");
		}
		return project + ":" + scriptPath;
	}
}
