/*
 * Carries one person's row in a roster view: attendance file ids and numbers, employment and
 * organization names, and counters for work, rest and holiday days. Instances come from a
 * DynamicObject in one of two ways. The static convertDy2PersonModel reads employment data under
 * the empposorgrel path and takes the id field. The DynamicObject constructor reads flat paths and
 * takes the boid field. Both replace missing names with empty strings, zero the three day counters
 * and turn the attendance status code into its display name via getAttStatusDesc.
 * RosterInfoModel.convertModel2PersonDy later parses id and attPersonId as longs, and toArray
 * flattens the row into positional values.
 */
package kd.wtc.wts.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班人员模型.
 */
public class RosterPersonModel implements Serializable {

    private static final long serialVersionUID = 4707488118728728931L;
    /**
     * 考勤档案boId
     */
    private String            id;

    /**
     * 姓名
     */
    private String            name;

    /**
     * 员工号
     */
    private String            number;

    /**
     * 部门
     */
    private String            department;

    /**
     * 部门(行政组织ID)
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    private Long              departmentId;

    /**
     * 职位
     */
    private String            position;

    /**
     * 任职信息-岗位
     */
    private String            job;

    /**
     * 管理范围
     */
    private String            cmpempname;

    /**
     * 任职履历-公司
     */
    private String            company;

    /**
     * 管理部门
     */
    private String            adminorg;

    /**
     * 管理部门(行政组织ID)
     */
    private String            adminorgid;

    /**
     * 考勤地点
     */
    private String            agreedlocationnname;

    /**
     * 组织
     */
    private String            org_2;

    /**
     * 业务组织
     */
    private String            affiliateadminorgname;

    /**
     * 业务组织(行政组织ID)
     */
    @JsonIgnore
    private long              affiliateAdminOrgId;

    /**
     * 业务组织(行政组织ID)（常用部门则是多个）
     */
    private Set<String> affiliateAdminOrgIds;

    /**
     * 考勤组
     */
    private String            group;

    /**
     * 所属工时制
     */
    private String            dependencyname;

    /**
     * 工时制类别
     */
    private String            dependencytypename;

    /**
     * 工作地点
     */
    private String            workplacename;

    /**
     * 计划工时
     */
    private BigDecimal        planTime;

    /**
     * 实际工时
     */
    private BigDecimal        realTime;

    /**
     * 工作日(制度工作日或计划排班工作日)
     */
    private Long              workDay;

    /**
     * 休息日
     */
    private Long              restDay;

    /**
     * 节假日
     */
    private Long              holiday;

    /**
     * 人员boId
     */
    private String            attPersonId;

    /**
     * 头像
     */
    private String            img;

    /**
     * 人员档案编号
     */
    private String            attFileBaseNumber;

    /**
     * 员工考勤状态
     */
    private String            attendStatus;

    /**
     * 员工异动状态
     */
    private String            attTag;

    /**
     * Fills a new model from an attendance file object by dotted property paths. The id comes from
     * the file's own id field, the employee number from attperson.number and the file number from
     * number.
     */
    public static RosterPersonModel convertDy2PersonModel(DynamicObject attFileDy) {
        RosterPersonModel rosterPersonModel = new RosterPersonModel();
        rosterPersonModel.id = attFileDy.getString("id");
        rosterPersonModel.name = attFileDy.getString("name");
        rosterPersonModel.number = attFileDy.getString("attperson.number");
        rosterPersonModel.attFileBaseNumber = attFileDy.getString("number");

        // Employment names and the department id come from the empposorgrel relation; department
        // and adminorg both read empposorgrel.adminorg.name, so the two fields start equal.
        String org = attFileDy.getString("org.name");
        String company = attFileDy.getString("empposorgrel.company.name");
        String department = attFileDy.getString("empposorgrel.adminorg.name");
        Long departmentId = attFileDy.getLong("empposorgrel.adminorg.id");
        String position = attFileDy.getString("empposorgrel.position.name");
        String job = attFileDy.getString("empposorgrel.job.name");

        // The person id is kept as the decimal text of the long, the form convertModel2PersonDy
        // parses back with Long.parseLong.
        String attPersonId = String.valueOf(attFileDy.getLong("attperson.id"));

        String group = attFileDy.getString("empgroup.name");
        // Management scope and attendance location are not read from the object; both start as
        // empty strings.
        String cmpempname = "";
        String adminorg = attFileDy.getString("empposorgrel.adminorg.name");
        String agreedlocationnname = "";
        String affiliateadminorgname = attFileDy.getString("affiliateadminorg.name");
        String dependencyname = attFileDy.getString("dependency.name");
        String dependencytypename = attFileDy.getString("dependencytype.name");
        String workplacename = attFileDy.getString("workplace.name");

        rosterPersonModel.org_2 = org;

        rosterPersonModel.company = company;
        rosterPersonModel.department = department;
        rosterPersonModel.departmentId = departmentId;
        rosterPersonModel.position = position;
        rosterPersonModel.job = job;
        rosterPersonModel.attPersonId = attPersonId;
        rosterPersonModel.group = group;
        rosterPersonModel.cmpempname = cmpempname;
        rosterPersonModel.adminorg = adminorg;
        rosterPersonModel.agreedlocationnname = agreedlocationnname;
        rosterPersonModel.affiliateadminorgname = affiliateadminorgname;
        // The business org id is read directly from affiliateadminorg.id rather than through
        // empposorgrel, unlike the department data above.
        rosterPersonModel.affiliateAdminOrgId = attFileDy.getLong("affiliateadminorg.id");

        rosterPersonModel.dependencyname = dependencyname;
        rosterPersonModel.dependencytypename = dependencytypename;
        rosterPersonModel.workplacename = workplacename;

        // Each missing display name is replaced with an empty string; name, number and
        // attFileBaseNumber are not covered here and may stay null.
        if (rosterPersonModel.org_2 == null) {
            rosterPersonModel.org_2 = "";
        }

        if (rosterPersonModel.company == null) {
            rosterPersonModel.company = "";
        }
        if (rosterPersonModel.department == null) {
            rosterPersonModel.department = "";
        }
        if (rosterPersonModel.position == null) {
            rosterPersonModel.position = "";
        }
        if (rosterPersonModel.job == null) {
            rosterPersonModel.job = "";
        }

        if (rosterPersonModel.group == null) {
            rosterPersonModel.group = "";
        }
        if (rosterPersonModel.cmpempname == null) {
            rosterPersonModel.cmpempname = "";
        }
        if (rosterPersonModel.adminorg == null) {
            rosterPersonModel.adminorg = "";
        }
        if (rosterPersonModel.agreedlocationnname == null) {
            rosterPersonModel.agreedlocationnname = "";
        }
        if (rosterPersonModel.affiliateadminorgname == null) {
            rosterPersonModel.affiliateadminorgname = "";
        }
        if (rosterPersonModel.dependencyname == null) {
            rosterPersonModel.dependencyname = "";
        }
        if (rosterPersonModel.dependencytypename == null) {
            rosterPersonModel.dependencytypename = "";
        }
        if (rosterPersonModel.workplacename == null) {
            rosterPersonModel.workplacename = "";
        }
        // Day counters start at zero rather than null, as in the other filling constructors;
        // adminorgid, img, planTime, realTime and affiliateAdminOrgIds are left null.
        rosterPersonModel.workDay = 0L;
        rosterPersonModel.restDay = 0L;
        rosterPersonModel.holiday = 0L;
        // An unknown or missing status code yields an empty description, and a missing tag name
        // becomes an empty string through StringUtils.defaultString.
        rosterPersonModel.attendStatus = getAttStatusDesc(attFileDy.getString("atttag.attendstatus"));
        rosterPersonModel.attTag = StringUtils.defaultString(attFileDy.getString("atttag.name"), "");

        return rosterPersonModel;
    }

    /**
     * Leaves every field at its default, including null day counters, unlike the other
     * constructors.
     */
    public RosterPersonModel() {
    }

    /**
     * Minimal model with only identity and zeroed day counters; all organization names stay null.
     */
    public RosterPersonModel(String id, String name) {
        this.id = id;
        this.name = name;
        this.workDay = 0L;
        this.restDay = 0L;
        this.holiday = 0L;
    }

    public RosterPersonModel(DynamicObject dy) {
        // Builds from a flat roster-person object: id is the decimal text of boid, and the person
        // id is the decimal text of attperson.id.
        this.attPersonId = String.valueOf(dy.getLong("attperson.id"));
        this.id = String.valueOf(dy.getLong("boid"));
        // Prefers attperson.name and falls back to the object's own name when that is empty; e.g.
        // attperson.name "" with name "A" gives "A".
        this.name = HRStringUtils.isEmpty(dy.getString("attperson.name")) ? dy.getString("name") : dy.getString("attperson.name");
        this.number = dy.getString("attperson.number") == null ? "" : dy.getString("attperson.number");
        // Here department and adminorg both come from the top-level adminorg.name, and
        // departmentId from adminorg.id, not from an empposorgrel path.
        final String adminOrg = dy.getString("adminorg.name");
        this.department = adminOrg == null ? "" : adminOrg;
        this.departmentId = dy.getLong("adminorg.id");
        this.workDay = 0L;
        this.restDay = 0L;
        this.holiday = 0L;
        this.attFileBaseNumber = dy.getString("number");

        final String job = dy.getString("job.name");
        final String company = dy.getString("company.name");
        final String position = dy.getString("position.name");
        final String org = dy.getString("org.name");
        final String cmpempname = dy.getString("managingscope.name");// 管理范围
        final String adminorg = dy.getString("adminorg.name");// 管理部门
        final String affiliateadminorgname = dy.getString("affiliateadminorg.name");// 业务组织
        this.affiliateAdminOrgId = dy.getLong("affiliateadminorg.id");
        final String group = dy.getString("empgroup.name");// 考勤组
        final String dependencyname = dy.getString("dependency.name");// 所属工时制
        final String dependencytypename = dy.getString("dependencytype.name");// 工时制类别
        final String workplacename = dy.getString("workplace.name");// 工作地点

        // Same defaulting as convertDy2PersonModel: each missing name becomes an empty string, and
        // attendance location is always empty.
        this.position = position == null ? "" : position;
        this.job = job == null ? "" : job;
        this.cmpempname = cmpempname == null ? "" : cmpempname;
        this.company = company == null ? "" : company;
        this.adminorg = adminorg == null ? "" : adminorg;
        this.agreedlocationnname = "";
        this.org_2 = org == null ? "" : org;
        this.affiliateadminorgname = affiliateadminorgname == null ? "" : affiliateadminorgname;
        this.group = group == null ? "" : group;
        this.dependencyname = dependencyname == null ? "" : dependencyname;
        this.dependencytypename = dependencytypename == null ? "" : dependencytypename;
        this.workplacename = workplacename == null ? "" : workplacename;
        // Status and tag go through the same lookup and defaulting as the static factory.
        this.attendStatus = getAttStatusDesc(dy.getString("atttag.attendstatus"));
        this.attTag = StringUtils.defaultString(dy.getString("atttag.name"), "");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getWorkDay() {
        return workDay;
    }

    public void setWorkDay(Long workDay) {
        this.workDay = workDay;
    }

    public Long getRestDay() {
        return restDay;
    }

    public void setRestDay(Long restDay) {
        this.restDay = restDay;
    }

    public Long getHoliday() {
        return holiday;
    }

    public void setHoliday(Long holiday) {
        this.holiday = holiday;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The organization name is stored in org_2; this accessor pair exposes it under the name org.
     */
    public String getOrg() {
        return org_2;
    }

    public void setOrg(String org) {
        this.org_2 = org;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public BigDecimal getPlanTime() {
        return planTime;
    }

    public void setPlanTime(BigDecimal planTime) {
        this.planTime = planTime;
    }

    public BigDecimal getRealTime() {
        return realTime;
    }

    public void setRealTime(BigDecimal realTime) {
        this.realTime = realTime;
    }

    /**
     * Parses id on every call, so id must hold numeric text; a null or non-numeric id throws
     * NumberFormatException. Jackson skips this getter because of the annotation.
     */
    @JsonIgnore
    public Long getAttFileBaseBoId() {
        return Long.valueOf(id);
    }

    public String getAttPersonId() {
        return attPersonId;
    }

    public String getAttFileBaseNumber() {
        return attFileBaseNumber;
    }

    public void setAttFileBaseNumber(String attFileBaseNumber) {
        this.attFileBaseNumber = attFileBaseNumber;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setAttPersonId(String attPersonId) {
        this.attPersonId = attPersonId;
    }

    public String getCmpempname() {
        return cmpempname;
    }

    public void setCmpempname(String cmpempname) {
        this.cmpempname = cmpempname;
    }

    public String getAdminorg() {
        return adminorg;
    }

    public void setAdminorg(String adminorg) {
        this.adminorg = adminorg;
    }

    public String getAgreedlocationnname() {
        return agreedlocationnname;
    }

    public void setAgreedlocationnname(String agreedlocationnname) {
        this.agreedlocationnname = agreedlocationnname;
    }

    public String getAffiliateadminorgname() {
        return affiliateadminorgname;
    }

    public void setAffiliateadminorgname(String affiliateadminorgname) {
        this.affiliateadminorgname = affiliateadminorgname;
    }

    public String getDependencyname() {
        return dependencyname;
    }

    public void setDependencyname(String dependencyname) {
        this.dependencyname = dependencyname;
    }

    public String getDependencytypename() {
        return dependencytypename;
    }

    public void setDependencytypename(String dependencytypename) {
        this.dependencytypename = dependencytypename;
    }

    public String getWorkplacename() {
        return workplacename;
    }

    public void setWorkplacename(String workplacename) {
        this.workplacename = workplacename;
    }

    public String getAdminorgid() {
        return adminorgid;
    }

    public void setAdminorgid(String adminorgid) {
        this.adminorgid = adminorgid;
    }

    /**
     * Primitive, so an unset business org id reads as 0 rather than null.
     */
    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Set<String> getAffiliateAdminOrgIds() {
        return affiliateAdminOrgIds;
    }

    /**
     * Stores the given set itself, so later changes the caller makes to it show up here; it holds
     * business org ids as text, possibly several.
     */
    public void setAffiliateAdminOrgIds(Set<String> affiliateAdminOrgIds) {
        this.affiliateAdminOrgIds = affiliateAdminOrgIds;
    }

    public String getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(String attendStatus) {
        this.attendStatus = attendStatus;
    }

    public String getAttTag() {
        return attTag;
    }

    public void setAttTag(String attTag) {
        this.attTag = attTag;
    }
    /**
     * Linear scan over AttStatusEnum values, comparing each code with equals; the first match
     * wins. A null input never matches and falls through to the empty string, as does any unknown
     * code.
     */
    private static String getAttStatusDesc(String attendStatus) {
        for (AttStatusEnum value : AttStatusEnum.values()) {
            if (value.getCode().equals(attendStatus)) {
                return value.getName();
            }
        }

        return "";
    }

    /**
     * Flattens 29 values in a fixed order, with departmentId given as text via String.valueOf; the
     * single affiliateAdminOrgId is left out, and only the id set is included. Reordering entries
     * shifts every later index.
     */
    public Object[] toArray() {
        return new Object[] {
                this.getId(),
                this.getName(),
                this.getNumber(),
                this.getDepartment(),
                String.valueOf(this.getDepartmentId()),
                this.getPosition(),
                this.getJob(),
                this.getCmpempname(),
                this.getCompany(),
                this.getAdminorg(),
                this.getAgreedlocationnname(),
                this.getOrg(),
                this.getAffiliateadminorgname(),
                this.getGroup(),
                this.getDependencyname(),
                this.getDependencytypename(),
                this.getWorkplacename(),
                this.getAdminorgid(),
                this.getPlanTime(),
                this.getRealTime(),
                this.getWorkDay(),
                this.getRestDay(),
                this.getHoliday(),
                this.getAttPersonId(),
                this.getImg(),
                this.getAttFileBaseNumber(),
                this.getAttendStatus(),
                this.getAttTag(),
                this.getAffiliateAdminOrgIds()
        };
    }
}
