// Stand-in for Kingdee Cosmic kd.bos.openapi.common.custom.annotation.ApiParam, written from the project's callers.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface ApiParam {
    String value();

    boolean required() default false;

    String example() default "";

    String message() default "";
}
