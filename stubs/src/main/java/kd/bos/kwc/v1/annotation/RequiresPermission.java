// Stand-in for the host platform's kwc annotation RequiresPermission.
package kd.bos.kwc.v1.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresPermission {
	boolean permitAll() default false;

	boolean anonymousUser() default false;

	String appNumber() default "";

	String entityNumber() default "";

	String permissionItemId() default "";
}
