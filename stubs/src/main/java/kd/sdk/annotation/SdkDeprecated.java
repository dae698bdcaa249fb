// Stand-in for the host platform's SDK marker annotation @SdkDeprecated.
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
