/*
 * Exercises the shift group list and bill. On the list, groups are authorised to admin orgs
 * through an org F7, with a per-group cap set by a parameter. Authorisations can be viewed and
 * cancelled, the list can be filtered by org, and a delete is refused while a group still has
 * authorisations. On the bill, a save is refused when the same shift is listed twice.
 * Authorisations are read back from wts_shiftauthorg as sorted "group-org" strings, and each
 * group's authstatus is checked alongside.
 */
package kd.wtc.wts.formplugin.web.shiftgroup;

import static kd.wtc.wts.test.WtsTestData.ADMIN_ORG;
import static kd.wtc.wts.test.WtsTestData.authShiftGroup;
import static kd.wtc.wts.test.WtsTestData.param;
import static kd.wtc.wts.test.WtsTestData.save;
import static kd.wtc.wts.test.WtsTestData.shift;
import static kd.wtc.wts.test.WtsTestData.shiftGroup;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J22 authorise shift groups to admin orgs and cancel it on list wts_shiftgroup; J23 save check of a group. */
class ShiftGroupTest {
    /**
     * Two extra admin orgs next to ADMIN_ORG, which the assertions show as 200.
     */
    private static final long ORG2 = 201L;
    private static final long ORG3 = 202L;
    private static final HRBaseServiceHelper AUTH = new HRBaseServiceHelper("wts_shiftauthorg");
    private static final HRBaseServiceHelper GROUP = new HRBaseServiceHelper("wts_shiftgroup");

    @BeforeEach
    void data() {
        WtsTestData.reset();
        // Saves current-version org rows, so the org F7 later lists three orgs.
        save("haos_adminorghr", "id", ORG2, "boid", ORG2, "iscurrentversion", true, "number", "ADM02", "name", "质检部");
        save("haos_adminorghr", "id", ORG3, "boid", ORG3, "iscurrentversion", true, "number", "ADM03", "name", "仓储部");
        shift(11L, "S01", "早班", "08:00", "17:00");
        shift(12L, "S02", "晚班", "14:00", "23:00");
    }

    // "group-org" of every authorisation, sorted
    private static List<String> auths() {
        // With a null filter all authorisation rows are read; the strings sort as text, for
        // example "51-200" before "51-201".
        return Arrays.stream(AUTH.queryOriginalArray("shiftgroup,adminorg", null))
                .map(d -> d.getLong("shiftgroup") + "-" + d.getLong("adminorg")).sorted().collect(Collectors.toList());
    }

    private static String authStatus(long groupId) {
        return GROUP.queryOne(groupId).getString("authstatus");
    }

    private static long authId(long groupId, long orgId) {
        // Expects exactly one authorisation row for the given group and org.
        return AUTH.queryOne(new QFilter[]{new QFilter("shiftgroup", "=", groupId),
                new QFilter("adminorg", "=", orgId)}).getLong("id");
    }

    @Test
    void authoriseFilterCancelAndDeleteCheck() {
        // Caps each group at 2 admin orgs.
        param("wtp", "assignshiftgrpmaxnum", "2");
        shiftGroup(51L, "SG01", "白班组", "1", 11L);
        shiftGroup(52L, "SG02", "晚班组", "1", 12L);
        // Group 53 is saved with enable "0", so it is the disabled group.
        shiftGroup(53L, "SG03", "停用组", "0", 11L);
        // Group 51 already holds ADMIN_ORG before the list opens.
        authShiftGroup(51L, ADMIN_ORG);
        ListView list = FormHost.openList("wts_shiftgroup", null);
        assertEquals(3, list.getRows().size());

        list.selectRows(53L);
        list.clickItem("donothing_authorg");
        assertEquals("error: 未启用的数据不能授权。", list.getNotifications().get(0));
        // Selecting only the disabled group gives an error, and no F7 opens.
        assertNull(list.getLastChildView());

        // both enabled groups to ORG2 (the disabled one is left out); 51 keeps its one row for ADMIN_ORG
        list.clearSelection();
        // With 53 in the selection, the F7 still opens; the disabled group just gets no rows.
        list.selectRows(51L, 52L, 53L);
        list.clickItem("donothing_authorg");
        ListView orgF7 = (ListView) list.getLastChildView();
        assertEquals(3, orgF7.getRows().size());
        orgF7.selectRows(ADMIN_ORG, ORG2);
        orgF7.returnSelected();
        // Group 51 gets only ORG2 added, with no second 51-200 row, and 53 has no rows at all.
        assertEquals(List.of("51-200", "51-201", "52-200", "52-201"), auths());
        assertEquals(List.of("1", "1", "0"), List.of(authStatus(51L), authStatus(52L), authStatus(53L)));
        assertTrue(list.getNotifications().contains("success: 操作成功。"));

        // a third org for 51 is over the maximum of 2: refused, nothing written
        list.clearSelection();
        list.selectRows(51L);
        list.clickItem("donothing_authorg");
        ListView f7Again = (ListView) list.getLastChildView();
        f7Again.selectRows(ORG3);
        f7Again.returnSelected();
        // Group 51 already has 2 orgs, so a third is refused and the row count stays at 4.
        assertTrue(list.getNotifications().contains("error: 白班组最多可分配2个行政组织。"));
        assertEquals(4, auths().size());

        // view both groups' authorisations, cancel all of 52's and 51's to ORG2
        list.clearSelection();
        list.selectRows(51L, 52L);
        list.clickItem("donothing_orgauthview");
        ListView authView = (ListView) list.getLastChildView();
        assertEquals(4, authView.getRows().size());
        // Returning the selected authorisation rows runs cancelauth on them.
        authView.selectRows(authId(52L, ADMIN_ORG), authId(52L, ORG2), authId(51L, ORG2));
        authView.returnSelected();
        assertTrue(list.getOperationResult("cancelauth").isSuccess());
        assertEquals(List.of("51-200"), auths());
        // Group 52 has no rows left, so its status drops to "0"; group 51 keeps ADMIN_ORG and
        // stays "1".
        assertEquals(List.of("1", "0"), List.of(authStatus(51L), authStatus(52L)));

        // the org filter shows the groups authorised to the org
        list.search(List.of(Map.of("FieldName", List.of("org.id"), "Value", List.of(String.valueOf(ADMIN_ORG)))));
        // After the cancel, only group 51 is still authorised to ADMIN_ORG.
        assertEquals(List.of(51L), list.getRows().stream().map(r -> r.getLong("id")).collect(Collectors.toList()));

        // an authorised group is not deleted; one without authorisation is
        list.clearSelection();
        list.selectRows(51L);
        list.clickItem("delete");
        FormView result = list.getLastChildView();
        assertEquals("wtc_operationresult", result.getFormShowParameter().getFormId());
        @SuppressWarnings("unchecked")
        List<Map<String, String>> fails = (List<Map<String, String>>) result.getFormShowParameter().getCustomParam("failList");
        // The failure message is prefixed with the group number.
        assertEquals("SG01:该班次组已有授权单位不允许删除。", fails.get(0).get("message"));
        list.clearSelection();
        list.selectRows(52L);
        list.clickItem("delete");
        // Group 52 is gone, and groups 51 and 53 remain, read in id order.
        assertEquals(List.of(51L, 53L), Arrays.stream(GROUP.queryOriginalArray("id", null, "id"))
                .map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void saveRefusesAShiftListedTwice() {
        FormView twice = FormHost.openBill("wts_shiftgroup", null);
        fill(twice, "SG09", 11L, 11L);
        twice.invokeOperation("save");
        // The duplicate shift 11 is refused, and no group row is written.
        assertEquals(List.of("error: \"班次\"已重复。"), twice.getNotifications());
        assertEquals(0, GROUP.queryOriginalArray("id", null).length);

        FormView ok = FormHost.openBill("wts_shiftgroup", null);
        fill(ok, "SG09", 11L, 12L);
        ok.invokeOperation("save");
        assertEquals(List.of("success: 保存成功"), ok.getNotifications());
        // The entry shift names come back in entry order.
        assertEquals(List.of("早班", "晚班"), Arrays.stream(GROUP.queryOriginalArray("wts_shiftentry.shiftname s",
                new QFilter[]{new QFilter("number", "=", "SG09")})).map(r -> r.getString("s")).collect(Collectors.toList()));
    }

    /**
     * Each loop pass adds one entry row and then sets its shift at row index i, so the row must
     * exist before the value is set.
     */
    private static void fill(FormView view, String number, long... shiftIds) {
        view.setFieldValue("number", number);
        view.setFieldValue("name", "新班次组");
        view.setFieldValue("enable", "1");
        for (int i = 0; i < shiftIds.length; i++) {
            view.getModel().createNewEntryRow("wts_shiftentry");
            view.setFieldValue("shift", shiftIds[i], i);
        }
    }
}
