// Stand-in for the host platform's SDK marker annotation @SdkInternal.
package kd.sdk.annotation;

public @interface SdkInternal {
}
