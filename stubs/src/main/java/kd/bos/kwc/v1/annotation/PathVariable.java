// Stand-in for the host platform's kwc annotation PathVariable.
package kd.bos.kwc.v1.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PathVariable {
	String value() default "";

	boolean required() default true;

	String defaultValue() default "";
}
