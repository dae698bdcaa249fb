// Stand-in for the host platform's script-exposure annotation @KSMethod.
package kd.bos.script.annotations;

public @interface KSMethod {
}
