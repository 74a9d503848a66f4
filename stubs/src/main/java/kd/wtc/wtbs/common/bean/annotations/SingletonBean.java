// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.bean.annotations.SingletonBean, written from the project's callers.
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class obtained once per JVM through WTCAppContextHelper.getBean. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
