// Stand-in for Kingdee Cosmic kd.bos.orm.util.ReflectionUtils, written from the project's callers.
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
