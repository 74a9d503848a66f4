// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.common.DateType, written from the project's callers.
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;
import java.util.Objects;

import kd.wtc.wtbs.common.enums.DateAttribute;

/** A wtbd_datetype row: id, number, name and its date property. */
public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private DateAttribute dateAttribute;

    public DateType() {
    }

    public DateType(Long id, String number, String name, DateAttribute dateAttribute) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.dateAttribute = dateAttribute;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateType && Objects.equals(id, ((DateType) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "DateType{" + id + "," + number + "," + name + "," + dateAttribute + "}";
    }
}
