/*
 * Renders one swap-shift entry as a mobile detail block and then reveals the matching entry
 * container on the parent page. beforeBindData reads the show parameter's custom params and
 * Base64-deserializes the entry map stored under "entryentity". Labels are filled from both maps.
 * Panels are shown or hidden by the entry's swtype, swapscope and fromrostertype, and click tips
 * are attached. Finally the parent view's visibility change is pushed with sendFormAction. The
 * setLabel and addTips helpers both tolerate null values and missing controls.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SwShiftInfoMobPlugin extends AbstractMobFormPlugin{

    private static final Log LOG = LogFactory.getLog(SwShiftInfoMobPlugin.class);

    private static final String SWTYPE = "swtype";
    private static final String PLANROSTERTYPE = "planrostertype";
    private static final String ACTUALROSTERTYPE = "actualrostertype";
    private static final String BEFORESHIFT = "beforeshift";
    private static final String BEFOREDATETYPE = "beforedatetype";
    private static final String AFTERSHIFT = "aftershift";
    private static final String AFTERDATETYPE = "afterdatetype";
    private static final String FROMPERSON = "fromperson";
    private static final String TOPERSON = "toperson";
    private static final String FROMDATE = "fromdate";
    private static final String SWDATELBL = "swdatelbl";
    private static final String TODATE = "todate";
    private static final String BOT = "bot";
    private static final String FLEX = "flex";

    @Override
    public void beforeBindData(EventObject evt){
        super.beforeBindData(evt);
        // The entry itself arrives separately, serialized under "entryentity"; the shift,
        // date-type, person, swap-type and tip texts are read straight from this top-level map.
        Map<String, Object> customParamsMap = this.getView().getFormShowParameter().getCustomParams();//首页传递过来的所有参数
        Object entryStr = customParamsMap.get("entryentity");//当前明细
        Map<String, Object> billEntryMap;
        // A missing, non-string or empty entry falls back to an empty map, so every later get
        // returns null and the related labels are blanked instead of failing.
        if(entryStr instanceof String && HRStringUtils.isNotEmpty((String)entryStr)){
            billEntryMap = SerializationUtils.deSerializeFromBase64((String)entryStr);
        } else {
            billEntryMap = new HashMap<>(0);
        }
        Object seq = billEntryMap.get("seq");//获取第几天
        //返回按钮前显示某一天的数据
        setLabel("numberlbl", seq);
        //设置移动端前面展示的前后班次等
        setLabel(BEFORESHIFT, customParamsMap.get(BEFORESHIFT));
        setLabel(BEFOREDATETYPE, customParamsMap.get(BEFOREDATETYPE));
        setLabel(AFTERSHIFT, customParamsMap.get(AFTERSHIFT));
        setLabel(AFTERDATETYPE, customParamsMap.get(AFTERDATETYPE));

        setLabel(FROMPERSON, customParamsMap.get("fromattfilebase"));
        setLabel(TOPERSON, customParamsMap.get("toattfilebase"));

        // Map values are cast directly, so "swdate" and "todate" must hold Date objects when
        // present; the swap date is formatted once with the yyyy-MM-dd pattern and fills both the
        // from-date label and the swap-date label.
        Date swDate = (Date)billEntryMap.get("swdate");
        //每行数据交换日期
        if(swDate != null){
            String swDateStr = WTCDateUtils.date2Str(swDate, "yyyy-MM-dd");
            setLabel(FROMDATE, swDateStr);
            setLabel(SWDATELBL, swDateStr);
        }else{
            setLabel(FROMDATE, "");
            setLabel(SWDATELBL, "");
        }
        Date toDate = (Date)billEntryMap.get("todate");
        //每行数据交换日期
        if(toDate != null){
            String toDateStr = WTCDateUtils.date2Str(toDate, "yyyy-MM-dd");
            setLabel(TODATE, toDateStr);
        }else{
            setLabel(TODATE, "");
        }

        String swType = (String)billEntryMap.get("swtype");
        //非转换班次时更改默认显示文案
        this.getView().setVisible(!"1".equals(swType),FROMDATE,TODATE,"topersonflex","frompersonflex","qiehuan");
        this.getView().setVisible("1".equals(swType),"zhuanhuan",SWDATELBL);
        String swapScope = (String)billEntryMap.get("swapscope");
        // swapscope is tested by substring, so a value containing both "A" and "B" turns on the
        // shift panels, the date-type labels and the extra date-type bottom rows together; a null
        // scope hides all three groups.
        boolean isSwapShift = swapScope != null && swapScope.contains("A");
        boolean isSwapDateType = swapScope != null && swapScope.contains("B");
        //不换班次时，隐藏“班次”字段，反之则隐藏“日期类型”字段
        this.getView().setVisible(isSwapShift, "beforeshiftflex","aftershiftflex");
        this.getView().setVisible(isSwapDateType, BEFOREDATETYPE,AFTERDATETYPE);
        this.getView().setVisible(isSwapDateType && isSwapShift, "beforedatetypebot","afterdatetypebot");

        //设置交换类型标签文本
        setLabel(SWTYPE,customParamsMap.get("swtype"));

        String fromRosterType = (String)billEntryMap.get("fromrostertype");
        boolean isPlanType = "0".equals(fromRosterType);
        // Exactly one roster-type control ends up visible: the plan one only when fromrostertype
        // is "0", the actual one for any other value including null.
        this.getView().setVisible(isPlanType,PLANROSTERTYPE);
        this.getView().setVisible(!isPlanType,ACTUALROSTERTYPE);

        addTips("beforeshifttip",(String)customParamsMap.get("beforeshifttip"));
        addTips("aftershifttip",(String)customParamsMap.get("aftershifttip"));

        //在父页面显示当前明细
        Object onlyshowfirst = this.getView().getFormShowParameter().getCustomParam("onlyshowfirst");
        // The parent holds containers named entryentity plus seq, e.g. seq 3 reveals entryentity3;
        // with onlyshowfirst set to "true" only the block whose seq is 1 does this, and
        // sendFormAction pushes the parent's change to the client.
        if("true".equals(onlyshowfirst)){
            if("1".equals(String.valueOf(seq))){
                this.getView().getParentView().setVisible(Boolean.TRUE,"entryentity" + seq);
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }else{
            this.getView().getParentView().setVisible(Boolean.TRUE,"entryentity" + seq);
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    //添加提示信息
    private void addTips(String key,String text){
        // Null text adds no tip, and the tip is only attached when the control supports tips;
        // otherwise it is dropped without error.
        if(text == null){
            return ;
        }
        Tips tips = new Tips();
        tips.setContent(new LocaleString(text));
        tips.setShowIcon(true);
        tips.setType("text");
        tips.setTriggerType("click");
        Control control = this.getControl(key);
        if(control instanceof TipsSupport){
            ((TipsSupport)control).addTips(tips);
        }
    }

    //设置标签的值
    private void setLabel(String key,Object label){
        // Labels absent from the form are skipped, and a null value clears the text rather than
        // printing "null".
        Label labelControl = this.getControl(key);
        if(labelControl != null){
            if(label != null){
                labelControl.setText(String.valueOf(label));
            }else{
                labelControl.setText("");
            }
        }
    }
}
