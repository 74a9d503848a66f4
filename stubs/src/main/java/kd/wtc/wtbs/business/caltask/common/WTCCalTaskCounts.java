// Stand-in support (not a platform type): the person/file counts both calculation-style task kinds keep.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Map;

/** Counts are kept under the field keys of the task rows. */
public interface WTCCalTaskCounts {

    /** Field key -> value, as written to the task row. */
    Map<String, Object> getValues();

    default void setTotalAttFile(int value) {
        getValues().put("totalattfile", value);
    }

    default void setRunAttFile(int value) {
        getValues().put("runattfile", value);
    }

    default void setSucceedAttFile(int value) {
        getValues().put("succeedattfile", value);
    }

    default void setFailedAttFile(int value) {
        getValues().put("failedattfile", value);
    }

    default void setNotRunAttFile(int value) {
        getValues().put("notrunattfile", value);
    }

    default void setTotalAttPerson(int value) {
        getValues().put("totalattperson", value);
    }

    default void setRunAttPerson(int value) {
        getValues().put("runattperson", value);
    }

    default void setSucceedAttPerson(int value) {
        getValues().put("succeedattperson", value);
    }

    default void setFailedAttPerson(int value) {
        getValues().put("failedattperson", value);
    }

    default void setNotRunAttPerson(int value) {
        getValues().put("notrunattperson", value);
    }
}
