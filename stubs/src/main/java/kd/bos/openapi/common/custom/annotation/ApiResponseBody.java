// Stand-in for Kingdee Cosmic kd.bos.openapi.common.custom.annotation.ApiResponseBody, written from the project's callers.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE_USE)
public @interface ApiResponseBody {
    String value();
}
