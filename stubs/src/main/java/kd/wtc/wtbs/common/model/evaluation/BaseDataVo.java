// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.evaluation.BaseDataVo, written from the project's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

/** Id, number and name of a referenced base data row. */
public class BaseDataVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String number;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
