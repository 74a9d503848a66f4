// Stand-in for Kingdee Cosmic kd.bos.exception.KDException, written from the project's callers.
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        return errorCode == null ? null : ResManager.loadKDString(errorCode.getMessage(), null, null, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
