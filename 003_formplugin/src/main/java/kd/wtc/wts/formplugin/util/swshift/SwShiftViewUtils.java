/*
 * Builds the mobile views for a shift-swap bill: a show parameter for the detail page, and child
 * forms for the bill's entry rows. In loadEntryFlex, a flex panel is added to a container for each
 * "entryentity" row, keyed "entryentity" plus the row's seq, and the panels are hidden. A
 * SwShiftBillContext is then built from the bill view, and a child form is opened in each panel.
 * getBillEntryMobInfoShowParameter fills each child form with the serialized row, display names
 * and the swap type, and adds shift tips from the context's shift map through getShiftInfoTip.
 */
package kd.wtc.wts.formplugin.util.swshift;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;

public class SwShiftViewUtils {

    private static final Log LOG = LogFactory.getLog(SwShiftViewUtils.class);

    /**
     * The shared instance is taken as a bean from the application context when the class loads,
     * and loadEntryFlex reaches the context and entry helpers through it rather than through this.
     */
    private static final SwShiftViewUtils INS = WTCAppContextHelper.getBean(SwShiftViewUtils.class);

    public static SwShiftViewUtils getInstance() {
        return INS;
    }

    /**
     * 调班单详情页参数
     *
     * @return FormShowParameter
     */
    public FormShowParameter getSwShiftPreviewShowParameter() {
        // Each call returns a new parameter with only the form id and the right flag set.
        MobileBaseShowParameter showParameter = new MobileBaseShowParameter();
        showParameter.setFormId("wts_swshiftbilldetail_mob");
        showParameter.setHasRight(true); // 显式设置有查看权限
        return showParameter;
    }

    /**
     * 加载词条
     *
     * @param formView view
     * @param billView billView
     * @param flexKey  控件key
     * @param onlyShowFirst 传给词条页面的onlyshowfirst参数
     */
    public void loadEntryFlex(IFormView formView, IFormView billView, String flexKey, boolean onlyShowFirst) {

        DynamicObjectCollection billEntryColl = billView
                .getModel()
                .getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        // A bill with no entry rows adds no panels and opens no forms.
        if (billEntryColl == null || billEntryColl.isEmpty()) {
            return;
        }
        List<Map<String, Object>> flexList = new ArrayList<>(billEntryColl.size());

        for (DynamicObject billEntryDy : billEntryColl) {
            FlexPanelAp flexPanelAp = new FlexPanelAp();
            Style style = new Style();
            Margin margin = new Margin();
            margin.setTop("10px");
            style.setMargin(margin);
            flexPanelAp.setStyle(style);
            // The panel key is "entryentity" plus the row's seq, the same key later used as that
            // row's child form target, so a row with seq 2 gets panel entryentity2.
            flexPanelAp.setKey("entryentity" + billEntryDy.getInt("seq"));

            flexList.add(flexPanelAp.createControl());
        }
        Container entryContainer = formView.getControl(flexKey);
        // If the container is missing, the created panels are discarded and no child forms are
        // opened.
        if (entryContainer == null) {
            return;
        }
        entryContainer.addControls(flexList);
        // Panels are hidden by position, with keys entryentity1 up to entryentity followed by the
        // row count, so three rows hide entryentity1, entryentity2 and entryentity3.
        for (int i = 0; i < billEntryColl.size(); i++) {
            formView.setVisible(Boolean.FALSE, "entryentity" + (i + 1));
        }

        // The context is built once and shared by all rows, so every row's shift tips come from
        // the same shift map.
        SwShiftBillContext swShiftBillContext = getInstance().getSwShiftBillContext(billView);
        for (DynamicObject billEntryDy : billEntryColl) {
            MobileFormShowParameter showParameter = getInstance().getBillEntryMobInfoShowParameter(billEntryDy, swShiftBillContext);
            // The flag is passed as the text "true" or "false".
            showParameter.setCustomParam("onlyshowfirst", String.valueOf(onlyShowFirst));
            // InContainer with the panel key as target makes each child form render inside its own
            // row's panel.
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("entryentity" + billEntryDy.getInt("seq"));
            formView.showForm(showParameter);
        }
    }

    /**
     * 获取调班单上下文
     *
     * @param formView view
     * @return swShiftBillContext
     */
    public SwShiftBillContext getSwShiftBillContext(IFormView formView) {

        // The context holds the auth app id resolved for this view, the view's entity id, the
        // fixed F7 key, and a one-element list with the bill's data entity.
        return new SwShiftBillContext(
                BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView),
                formView.getEntityId(),
                //这里写死档案F7
                "attfilebasef7",
                Lists.newArrayList(formView.getModel().getDataEntity(true))
        );
    }

    /**
     * 获取某条录单词条信息弹框参数
     *
     * @param billEntryDy  billEntryDy
     * @param context      SwShiftBillContext
     * @return billEntryMobInfoShowParameter
     */
    private MobileFormShowParameter getBillEntryMobInfoShowParameter(DynamicObject billEntryDy, SwShiftBillContext context) {

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("wts_swshiftinfo_m");

        //把词条信息传递到移动端
        Map<String, Object> billEntryMap = WTCDynamicObjectUtils.convertDy2Map(billEntryDy);
        // The whole row is sent as a Base64-serialized map, so the mobile form receives every
        // field of the row and not only the names set below.
        showParameter.setCustomParam("entryentity", SerializationUtils.serializeToBase64(billEntryMap));

        // 展示的字段
        showParameter.setCustomParam("beforeshift", billEntryDy.getString("beforeshift.name"));
        showParameter.setCustomParam("beforedatetype", billEntryDy.getString("beforedatetype.name"));
        showParameter.setCustomParam("aftershift", billEntryDy.getString("aftershift.name"));
        showParameter.setCustomParam("afterdatetype", billEntryDy.getString("afterdatetype.name"));
        // The person fields show the attendance person's name reached through each attendance
        // file.
        showParameter.setCustomParam("fromattfilebase", billEntryDy.getString("fromattfilebo.attperson.name"));
        showParameter.setCustomParam("toattfilebase", billEntryDy.getString("toattfilebo.attperson.name"));

        // 调班类型
        IDataEntityProperty property = billEntryDy.getDataEntityType().getProperties().get("swtype");
        // The swap type is sent as its combo display text, and it is sent only when the property
        // is a ComboProp.
        if (property instanceof ComboProp) {
            showParameter.setCustomParam("swtype", ((ComboProp) property).getBasePropDisplayValue(billEntryDy));
        }

        // 开始班次信息提示
        long fromShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforeshift");
        // An id of 0 means the row has no shift set, so no tip parameter is added; an id missing
        // from the context map passes null on and yields an empty tip.
        if (fromShiftId != 0) {
            DynamicObject shiftDy = context.getShiftDyMap().get(fromShiftId);
            showParameter.setCustomParam("beforeshifttip", getShiftInfoTip(shiftDy));
        }
        // 结束班次信息提示
        long afterShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "aftershift");
        if (afterShiftId != 0) {
            DynamicObject shiftDy = context.getShiftDyMap().get(afterShiftId);
            showParameter.setCustomParam("aftershifttip", getShiftInfoTip(shiftDy));
        }

        return showParameter;
    }

    /**
     * 获取班次提示信息
     *
     * @param shiftDy shiftDy
     * @return 班次提示信息
     */
    private String getShiftInfoTip(DynamicObject shiftDy) {
        // Returns an empty string for a null shift, so a shift not found in the map still gives a
        // tip value.
        if (shiftDy == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The tip has the form name, " | ", and the off-day description, then a literal
        // backslash-n sequence (two characters, not a newline), then the shift entry tip, which is
        // joined with the same sequence.
        sb.append(shiftDy.getString("name"))
          .append(" | ")
          .append(SwShiftBillKDString.getShiftOffDesc(shiftDy.getBoolean("isoff")));
        sb.append("\\n")
          .append(ShiftService.getInstance().getShiftEntryTip(shiftDy, "\\n"));
        return sb.toString();
    }
}
