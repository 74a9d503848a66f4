package kd.wtc.wts.formplugin.mob.swshift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.wtc.wts.test.WtsTestData;

class SwShiftMobEditTest {

    @BeforeEach
    void data() {
        WtsTestData.reset();
        WtsTestData.personWithFile(11, "张三", 11, "2026-01-01");
        WtsTestData.personWithFile(12, "李四", 12, "2026-01-01");
        WtsTestData.shift(501, "S01", "白班", "08:00", "17:00");
        WtsTestData.shift(502, "S02", "夜班", "20:00", "05:00");
        WtsTestData.save("wtp_swshiftbaseset", "id", 701L, "boid", 701L, "iscurrentversion", true, "datastatus", "1",
                "bsed", "2000-01-01", "bsled", WtsTestData.FOREVER, "modifyroster", true, "selfexchange", true,
                "otherexchange", false, "allowplan", true, "allowactual", false, "allowdatetypeadj", true);
        DynamicObject rule = WtsTestData.save("wtp_swshiftrule", "id", 801L, "boid", 801L, "iscurrentversion", true,
                "datastatus", "1", "bsed", "2000-01-01", "bsled", WtsTestData.FOREVER);
        rule.getDynamicObjectCollection("entryentity").addNew().set("swshiftbaseset", 701L);
        new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("wtp_swshiftrule").saveOne(rule);
        WtsTestData.save("wtp_swshiftplan", "id", 901L, "boid", 901L, "iscurrentversion", true, "datastatus", "1",
                "bsed", "2000-01-01", "bsled", WtsTestData.FOREVER, "swshiftrule", 801L);
        WtsTestData.save("wtp_attfileschedule", "attfileid", 11L, "attfilevid", 11L, "swshiftplan", 901L,
                "bsed", "2000-01-01", "bsled", WtsTestData.FOREVER, "datastatus", "1");
        WtsTestData.roster(11, "2026-11-02", "0", 501, WtsTestData.DT_WORK);
        WtsTestData.roster(11, "2026-11-03", "0", 501, WtsTestData.DT_WORK, "islock", true);
    }

    @Test
    void editAndSave() {
        FormView edit = FormHost.open("wts_swshiftbill_m", Map.of("billapplyType", "1"));
        System.out.println("N0 " + edit.getNotifications());
        edit.setFieldValue("swshifttypemob", "1");
        edit.selectF7("attfilebasef7", 0);
        FormView pick = edit.getLastChildView();
        System.out.println("pick " + pick.getFormShowParameter().getFormId());
        pick.closeWithReturnData(Map.of("id", "11"));
        System.out.println("N1 " + edit.getNotifications() + " rows=" + edit.getModel().getEntryEntity("entryentity"));
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-04"), 0);
        System.out.println("N2 " + edit.getNotifications());
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-02"), 0);
        edit.setFieldValue("fromrostertype", "1", 0);
        System.out.println("N3 " + edit.getNotifications());
        edit.setFieldValue("fromrostertype", "0", 0);
        System.out.println("N4 " + edit.getNotifications() + " " + edit.getModel().getEntryEntity("entryentity").get(0));
        edit.setFieldValue("aftershift", 502L, 0);
        edit.invokeOperation("save");
        System.out.println("N5 " + edit.getNotifications() + " child=" + edit.getLastChildView().getFormShowParameter().getFormId());
    }
}
