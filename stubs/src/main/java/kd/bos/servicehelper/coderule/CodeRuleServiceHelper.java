// Stand-in for Kingdee Cosmic kd.bos.servicehelper.coderule.CodeRuleServiceHelper, written from the project's callers.
// A missing code rule gives a default number: the project (RosterLogService) uses the number as a log's billno unchecked.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Code rules from stand-in entity {@code bos_coderule} (bizobject = entity id, prefix, seriallen, lastserial):
 * a number is prefix + the next serial, zero-padded. An entity without a rule gets a default one (prefix = its id
 * upper-cased after the app prefix, 6 digits), kept from its first number on.
 */
public class CodeRuleServiceHelper {

    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("bos_coderule");

    public static synchronized String getNumber(String entityId, DynamicObject dataEntity, String orgId) {
        DynamicObject rule = loadRule(entityId);
        long serial = rule.getLong("lastserial") + 1;
        rule.set("lastserial", serial);
        RULE_HELPER.saveOne(rule);
        return format(rule, serial);
    }

    /** Gives the number back when it is the last one handed out, so the next call hands it out again. */
    public static synchronized void recycleNumber(String entityId, DynamicObject dataEntity, String orgId, String number) {
        DynamicObject rule = loadRule(entityId);
        long serial = rule.getLong("lastserial");
        if (serial > 0 && format(rule, serial).equals(number)) {
            rule.set("lastserial", serial - 1);
            RULE_HELPER.saveOne(rule);
        }
    }

    private static DynamicObject loadRule(String entityId) {
        DynamicObject[] rules = RULE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("bizobject", "=", entityId)});
        if (rules.length > 0) {
            return rules[0];
        }
        DynamicObject rule = RULE_HELPER.generateEmptyDynamicObject();
        rule.set("bizobject", entityId);
        rule.set("prefix", entityId.substring(entityId.indexOf('_') + 1).toUpperCase());
        rule.set("seriallen", 6);
        rule.set("lastserial", 0L);
        return rule;
    }

    private static String format(DynamicObject rule, long serial) {
        String digits = Long.toString(serial);
        StringBuilder sb = new StringBuilder(rule.getString("prefix") == null ? "" : rule.getString("prefix"));
        for (int i = digits.length(); i < rule.getInt("seriallen"); i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }
}
