/*
 * Pairs a script controller and one of its methods with the class name used to run it, and
 * executes that method through KwcScriptProxy, which obtains an engine from
 * ProjectInitializerManager for each script path.
 */
package kd.bos.mvc.kwc.v1.handler;

import kd.bos.metadata.kwcform.manual.Controller;
import kd.bos.metadata.kwcform.manual.Method;
import kd.bos.script.ProjectInitializerManager;
import kd.sdk.kingscript.host.KwcScriptProxy;

public class ScriptMethod {

    private final Controller controller;
    private final Method method;

    private String className;

    public ScriptMethod(Controller controller, Method method, String className) {
        this.controller = controller;
        this.method = method;
        this.className = className;
    }

    public Controller getController() {
        return controller;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Requires a non-null method, since its name is read. The request and response objects are
     * passed to the script unchanged.
     */
    public void invokeMethod(Object request, Object response){

        KwcScriptProxy.execute(this.className, getMethod().getName(), request ,response,
                (String scriptPath) -> ProjectInitializerManager.getEngineAutoDebug(scriptPath));

    }

    @Override
    public String toString() {
        return String.format("{%s, %s}",
                controller == null ? null : controller.toString(),
                method == null ? null : method.getName());
    }
}
