/*
 * Holds one shift's definition and its ordered work-time entries. dyoConvertModel builds it from a
 * platform DynamicObject: it copies the header fields, then handleShiftDetail fills the entry
 * list. The entry list drives every derived value. isOverLap compares the last entry of one shift
 * with the first entry of the next, getShiftTime sums non-break work time and caches it, and
 * toArray flattens the header and entries into nested object arrays. The cached shift time is the
 * only state one call leaves behind for later calls.
 */
package kd.wtc.wts.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.model.evaluation.BaseDataVo;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.TimeUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

public class ShiftModel implements Serializable {
    private static final long serialVersionUID = -6378511332327560094L;
    /**
     * 班次来源单据
     */
    private String shiftSource;

    public String getShiftSource() {
        return shiftSource;
    }

    public void setShiftSource(String shiftSource) {
        this.shiftSource = shiftSource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 班次id
     */
    private String id;
    /**
     * boid
     */
    private String boId;
    /**
     * 是否oot转班标识
     */
    private Boolean hasChange;
    /**
     * 打卡次数
     */
    private Long checkCardTimes;
    /**
     * 班次颜色
     */
    private String shiftColor;
    /**
     * 班次名称
     */
    private String name;
    /**
     * 班次编码
     */
    private String number;
    /**
     * 是否休息班次
     */
    private Boolean isOff;
    /**
     * 生效日期
     */
    private Date bsed;
    /**
     * 失效日期
     */
    private Date bsled;
    /**
     * 最早的bsed
     */
    private Date firstBsed;
    /**
     * 结束bsled
     */
    private Date endBsled = HRDateTimeUtils.localDate2Date(LocalDate.of(2999,1,1));
    /**
     * 工作时间详情
     */
    private List<ShiftDetail> shiftEntryList;

    /**
     * Every constructor leaves endBsled at the fixed default date set in its declaration, and
     * dyoConvertModel never overwrites it, so only setEndBsled changes it.
     */
    public ShiftModel() {
    }

    public ShiftModel(Boolean hasChange) {
        this.hasChange = hasChange;
    }

    public ShiftModel(String id) {
        this.id = id;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    public Boolean getHasChange() {
        return hasChange;
    }

    public void setHasChange(Boolean hasChange) {
        this.hasChange = hasChange;
    }

    public Long getCheckCardTimes() {
        return checkCardTimes;
    }

    public void setCheckCardTimes(Long checkCardTimes) {
        this.checkCardTimes = checkCardTimes;
    }

    public String getShiftColor() {
        return shiftColor;
    }

    public void setShiftColor(String shiftColor) {
        this.shiftColor = shiftColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getOff() {
        return isOff;
    }

    public void setOff(Boolean off) {
        isOff = off;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public Date getFirstBsed() {
        return firstBsed;
    }

    public void setFirstBsed(Date firstBsed) {
        this.firstBsed = firstBsed;
    }

    public Date getEndBsled() {
        return endBsled;
    }

    public void setEndBsled(Date endBsled) {
        this.endBsled = endBsled;
    }

    public List<ShiftDetail> getShiftEntryList() {
        return shiftEntryList;
    }

    public void setShiftEntryList(List<ShiftDetail> shiftEntryList) {
        this.shiftEntryList = shiftEntryList;
    }

    /**
     * 判断是否重叠班次
     */
    public static boolean isOverLap(ShiftModel currShiftModel, ShiftModel nextShiftModel) {
        // A missing shift, or one with no entries, on either side counts as no overlap, so callers
        // can pass the neighbouring day's shift without checking it first.
        if (currShiftModel == null || CollectionUtils.isEmpty(currShiftModel.getShiftEntryList())) {
            return false;
        }
        if (nextShiftModel == null || CollectionUtils.isEmpty(nextShiftModel.getShiftEntryList())) {
            return false;
        }
        // Only the current shift's last entry and the next shift's first entry are compared, so
        // both lists must be in time order for the result to be meaningful.
        ShiftDetail currEndShiftDetail = currShiftModel.getShiftEntryList().get(currShiftModel.getShiftEntryList().size() - 1);
        ShiftDetail nextFirstShiftDetail = nextShiftModel.getShiftEntryList().get(0);
        // Overlap needs the last entry to end on the next day by its reference-day code and its
        // end value to exceed the next shift's start value. An end of 300 against a start of 200
        // overlaps, an end equal to the start does not, and an entry ending on the same day never
        // overlaps whatever the values.
        return RefDateType.NEXTDAY.code.equals(currEndShiftDetail.getRefEndDay()) && currEndShiftDetail.getShiftEndDate() > nextFirstShiftDetail.getShiftStartDate();
    }

    public static ShiftModel dyoConvertModel(DynamicObject shiftDy) {
        ShiftModel shiftModel = new ShiftModel();
        shiftModel.setId(shiftDy.getString("id"));
        shiftModel.setName(shiftDy.getString("name"));
        shiftModel.setNumber(shiftDy.getString("number"));
        // This value from the source row is kept only when the shift has no entries; otherwise the
        // count derived from the entry flags below replaces it.
        shiftModel.setCheckCardTimes(shiftDy.getLong("cardsnum"));
        shiftModel.setOff(shiftDy.getBoolean("isoff"));
        shiftModel.setShiftColor(shiftDy.getString("shiftcolor"));
        shiftModel.setBoId(shiftDy.getString("boid"));
        shiftModel.setFirstBsed(shiftDy.getDate("firstbsed"));
        shiftModel.setBsed(shiftDy.getDate("bsed"));
        shiftModel.setBsled(shiftDy.getDate("bsled"));

        handleShiftDetail(shiftDy, shiftModel);

        if (WTCCollections.isNotEmpty(shiftModel.getShiftEntryList())) {
            // Each entry flagged as work-time start adds one punch and each entry flagged as
            // work-time end adds another, so one entry with both flags plus one entry with only
            // the start flag gives 3.
            long count = shiftModel.getShiftEntryList().stream().filter(ShiftDetail::isWorkTimeEnd).count() +
                    shiftModel.getShiftEntryList().stream().filter(ShiftDetail::isWorkTimeStart).count();
            shiftModel.setCheckCardTimes(count);
        }
        return shiftModel;
    }

    private static void handleShiftDetail(DynamicObject shiftDy, ShiftModel shiftModel) {
        // One ShiftDetail is made per entry row, in row order, which is the order isOverLap and
        // toArray rely on.
        DynamicObjectCollection entryEntity = shiftDy.getDynamicObjectCollection("entryentity");
        List<ShiftDetail> shiftDetailList = Lists.newArrayListWithCapacity(entryEntity.size());
        for (DynamicObject entry : entryEntity) {
            ShiftDetail shiftDetail = new ShiftDetail();
            shiftDetail.setOutWorkType(entry.getString("outworktype"));
            shiftDetail.setRefStartDay(entry.getString("refstartday"));
            shiftDetail.setRefEndDay(entry.getString("refendday"));
            shiftDetail.setShiftStartDate(entry.getInt("shiftstartdate"));
            shiftDetail.setShiftEndDate(entry.getInt("shiftenddate"));
            // The display strings are derived from the same integer start and end values through
            // TimeUtils, so within this method they match the numeric fields.
            shiftDetail.setShiftStartDateStr(new TimeUtils(0, 0, 0, shiftDetail.getShiftStartDate()).getHourMinuteString());
            shiftDetail.setShiftEndDateStr(new TimeUtils(0, 0, 0, shiftDetail.getShiftEndDate()).getHourMinuteString());
            shiftDetail.setWorkTimeStart(entry.getBoolean("isworktimestart"));
            shiftDetail.setWorkTimeEnd(entry.getBoolean("isworktimeend"));
            shiftDetail.setWorkTime(entry.getBigDecimal("worktime"));
            // 添加班次时段
            long shiftPeriodId = entry.getLong("shiftperiod.id");
            // A shift period id of 0 is treated as none, and the detail's period stays unset.
            if (shiftPeriodId != 0L) {
                BaseDataVo shiftPeriod = new BaseDataVo();
                shiftPeriod.setId(shiftPeriodId);
                shiftPeriod.setNumber(entry.getString("shiftperiod.number"));
                shiftDetail.setShiftPeriod(shiftPeriod);
            }
            shiftDetailList.add(shiftDetail);

            // 添加打卡点对信息
            DynamicObject obj = entry.getDynamicObject("punchcardpairid");
            // The linked pair's entry rows are read by position. Row 0 gives the start point for a
            // work-time-start entry and row 1 gives the end point for a work-time-end entry, so an
            // entry with both flags takes both rows.
            if (obj != null) {
                if (shiftDetail.isWorkTimeStart()) {
                    DynamicObject startPunchCardPoint = obj.getDynamicObjectCollection("entryentity").get(0);
                    shiftDetail.setStartPunchCardPointEntryId(startPunchCardPoint.getLong("id"));
                    shiftDetail.setStartPunchCardPoint(startPunchCardPoint.getString("punch"));
                }
                if (shiftDetail.isWorkTimeEnd()) {
                    DynamicObject endPunchCardPoint = obj.getDynamicObjectCollection("entryentity").get(1);
                    shiftDetail.setEndPunchCardPointEntryId(endPunchCardPoint.getLong("id"));
                    shiftDetail.setEndPunchCardPoint(endPunchCardPoint.getString("punch"));
                }
            }
        }
        shiftModel.setShiftEntryList(shiftDetailList);
    }

    /**
     * 缓存结果，避免重复计算
     */
    @JsonIgnore
    private BigDecimal shiftTime;
    @JsonIgnore
    @Deprecated
    public BigDecimal getShiftTime() {
        // Excludes rest shifts by delegating with includeOff false.
        return getShiftTime(false);
    }

    /**
     * 班次时长(剔除休息时间)
     */
    @JsonIgnore
    public BigDecimal getShiftTime(boolean includeOff) {
        // A rest shift returns zero without touching the cache unless includeOff is true, so a
        // later call with includeOff true still computes the real sum.
        if (!includeOff && isOff) {
            return BigDecimal.ZERO;
        }
        // The first computed sum is cached in shiftTime and returned on later calls, so entries
        // changed after that first computation are not reflected.
        if (this.shiftTime != null) {
            return this.shiftTime;
        }
        this.shiftTime = BigDecimal.ZERO;
        if (shiftEntryList == null || shiftEntryList.isEmpty()) {
            return this.shiftTime;
        }
        // Every entry whose out-work type is not the break code contributes its work time; for
        // entries of work 4, break 1 and work 4 the result is 8.
        BigDecimal reduce = shiftEntryList.stream().filter(dy -> !OutWorkType.BREAK.code.equals(dy.getOutWorkType()))
                .map(ShiftDetail::getWorkTime)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        this.shiftTime = this.shiftTime.add(reduce);
        return this.shiftTime;
    }

    /**
     * 转为数组
     */
    public Object[] toArray() {
        // With no entry list, the last element of the result is an empty list rather than null.
        List<Object[]> shiftEntryArrList = new ArrayList<>(0);
        if (getShiftEntryList() != null) {
            // Each entry becomes a ten-value array in a fixed order; shift period and punch-point
            // fields are not included.
            shiftEntryArrList.addAll(getShiftEntryList().stream().map(shiftDetail -> new Object[]{
                            shiftDetail.getOutWorkType(),
                            shiftDetail.getRefStartDay(),
                            shiftDetail.getRefEndDay(),
                            shiftDetail.getShiftStartDate(),
                            shiftDetail.getShiftEndDate(),
                            shiftDetail.getShiftStartDateStr(),
                            shiftDetail.getShiftEndDateStr(),
                            shiftDetail.getWorkTime(),
                            shiftDetail.isWorkTimeStart(),
                            shiftDetail.isWorkTimeEnd()
                    })
                    .collect(Collectors.toList()));
        }
        // Fourteen values in a fixed positional order, with the list of entry arrays last; the
        // cached shiftTime is not included.
        return new Object[]{
                getId(),
                getBoId(),
                getHasChange(),
                getShiftSource(),
                getCheckCardTimes(),
                getShiftColor(),
                getName(),
                getNumber(),
                getOff(),
                getBsed(),
                getBsled(),
                getFirstBsed(),
                getEndBsled(),
                shiftEntryArrList
        };
    }
}
