// Stand-in for the host platform's script-exposure annotation @KSObject.
package kd.bos.script.annotations;

public @interface KSObject {
}
