/*
 * Gives parameter errors their own KDBizException subtype, built from a message string only, so
 * callers can catch them separately.
 */
package kd.wtc.wts.business.web.roster;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 排班引擎参数异常
 */
public class RosterParamException extends KDBizException {

    private static final Log LOG = LogFactory.getLog(RosterParamException.class);

    public RosterParamException(String message) {
        super(message);
    }

}
