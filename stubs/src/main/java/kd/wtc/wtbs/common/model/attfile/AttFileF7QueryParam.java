// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam, written from the project's callers.
package kd.wtc.wtbs.common.model.attfile;

/** File query conditions of the attendance file F7 (the same conditions, queried page by page with permission). */
public class AttFileF7QueryParam extends AttFileQueryParam {

    private static final long serialVersionUID = 1L;
}
