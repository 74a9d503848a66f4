// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase, written from the project's callers.
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/** A base data row an attendance file refers to (its org ...): version id, bo id, number, name. */
public class AttFileAuthBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long boid;
    private String number;
    private String name;

    public AttFileAuthBase() {
    }

    public AttFileAuthBase(long id, long boid, String number, String name) {
        this.id = id;
        this.boid = boid;
        this.number = number;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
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
