/*
 * Tags a roster record as belonging to a person ("1") or an administrative organization ("2").
 */
package kd.wtc.wts.common.enums.roster;

/**
 * @Description 排班记录表排班分类
 */
public enum  RosterCategoryEnum {
    //个人
    PERSON("1"),
    //行政组织
    ADMINORG("2"),
    ;

    private final String code;

    RosterCategoryEnum(String code) {
        this.code = code;
    }

     public String getCode() {
        return code;
    }
}
