// Stand-in for Kingdee Cosmic kd.bos.algo.Row, written from the project's callers.
package kd.bos.algo;

import java.util.Date;

public interface Row {

    String getString(String field);

    Long getLong(String field);

    Date getDate(String field);
}
