// Stand-in for Kingdee Cosmic kd.bos.exception.ErrorCode, written from the project's callers.
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** code, resource id, project, message text. */
    public static ErrorCode of(String code, String resId, String project, String message) {
        return new ErrorCode(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
