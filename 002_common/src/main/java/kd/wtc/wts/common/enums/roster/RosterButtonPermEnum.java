/*
 * Ties each roster management button to a button name, a permission ID and a numeric-string code,
 * and getButtonNameAndCode picks the buttons whose codes appear in a given list.
 */
package kd.wtc.wts.common.enums.roster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *排班表单管理中心的按钮权限
 */
public enum RosterButtonPermEnum {
    INSERTPOWER("insertPower","28IG3/R31ZLZ","1"),
    COPYPOWER("copyPower","29HLYBDOL8HO","2"),
    PARSEPOWER("parsePower","21DQSX/8SZIX","3"),
    DELPOWER("delPower","28IG3X5GPJX1","4"),
    LOCKPOWER("lockPower","21DPH6RDZWEO","5"),
    UNLOCKPOWER("unlockPower","21DPT3SARTGG","6"),
    CYCLEPOWER("cyclePower","2LKGPZ4XQ4YP","7"),
    SAVEPOWER("savePower","0=KX5+QVF5+R","8"),
    VIEWLOG("viewLog","2LKGQUZ1WRVB","9"),
    COMPLETEPOWER("completePower","28IGAJK5ZM6T","10"),
    CHANGEDATETYPE("changeDateType", "33SQLP2YOI2C","11")
    ;

    private String buttonName;
    private String permId;
    private String code;

    public String getButtonName() {
        return buttonName;
    }

    public String getPermId() {
        return permId;
    }

    public String getCode() {
        return code;
    }

    /**
     * The permission IDs are opaque strings kept and returned unchanged by getPermId.
     */
    RosterButtonPermEnum(String buttonName, String permId, String code){
        this.buttonName = buttonName;
        this.permId =  permId;
        this.code = code;
    }

    /**
     * Returns a button name to code map for each constant whose code occurs in opTypeList; for
     * example ["2","5"] gives {copyPower=2, lockPower=5}. Unknown codes are skipped, a code listed
     * twice still adds one entry, and a null list throws a NullPointerException.
     */
    public static Map<String , String> getButtonNameAndCode(List<String> opTypeList){
        Map<String , String> map = new HashMap<>(16);
        for(RosterButtonPermEnum value : RosterButtonPermEnum.values()){
            for(String code : opTypeList){
                if(value.getCode().equals(code)){
                    map.put(value.getButtonName(),value.getCode());
                }
            }

        }
        return map;
    }
}
