// Stand-in for the host platform's SDK marker annotation @ScriptDeprecated.
package kd.sdk.annotation;

public @interface ScriptDeprecated {
}
