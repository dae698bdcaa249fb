// Stand-in for the host platform's SDK marker annotation @SdkPublic.
package kd.sdk.annotation;

public @interface SdkPublic {
}
