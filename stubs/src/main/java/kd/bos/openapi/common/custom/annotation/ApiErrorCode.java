// Stand-in for Kingdee Cosmic kd.bos.openapi.common.custom.annotation.ApiErrorCode, written from the project's callers.
package kd.bos.openapi.common.custom.annotation;

public @interface ApiErrorCode {
    String code();

    String desc();
}
