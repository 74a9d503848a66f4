/*
 * Collects the string keys that the roster screens and their logic share: page codes, field and
 * control keys, operation names, cache and page-state keys, a property list for attfilebase
 * queries, and two int values. As interface fields, all are implicitly public static final
 * compile-time constants, so Java copies their values into callers, and a value changed here takes
 * effect only where callers are rebuilt. Keys are matched by exact string, so their mixed casing
 * (lowercase, camelCase, snake_case) must be kept as it is.
 */
package kd.wtc.wts.common.constants;

/**
 *@description kd.wtc.wts.common.constants
 * 排班模块常量
 **/
public interface RosterConstants {

    /**
     * The FIELD_ keys that follow, up to FIELD_SHOWOTPOLICY, are listed under this page code;
     * FIELD_POLICYPANEL holds just "policy", so not every value is its constant name lower-cased.
     */
    String PAGE_ROSTERTRIMPARAM = "wts_rostertrimparam";
    String FIELD_SHOWENCLOSURE = "showenclosure";
    String FIELD_NEEDENCLOSURE = "needenclosure";
    String FIELD_LETHOLIDAYTRIM = "letholidaytrim";
    String FIELD_TRIMSINGLE = "trimsingle";
    String FIELD_RICHTEXT1 = "richtext1";
    String FIELD_TRIMSINGLEPOLICY = "trimsinglepolicy";
    String FIELD_TRIMSELFPOLICY = "trimselfpolicy";
    String FIELD_TRIMSELF = "trimself";
    String FIELD_RICHTEXT2 = "richtext2";
    String FIELD_TRIMDOUBLE = "trimdouble";
    String FIELD_RICHTEXT3 = "richtext3";
    String FIELD_TRIMDOUBLEPOLICY = "trimdoublepolicy";
    String FIELD_TRIMBYROLE = "trimbyrole";
    String FIELD_TRIMBYROLEID = "trimbyroleid";
    String FIELD_TRIMSELFBYROLE = "trimselfbyrole";
    String FIELD_TRIMSELFBYROLEID = "trimselfbyroleid";
    String FIELD_TRIMOTHERBYROLE = "trimotherbyrole";
    String FIELD_TRIMOTHERBYROLEID = "trimotherbyroleid";
    String FIELD_PLANTRIMBYROLE = "plantrimbyrole";
    String FIELD_PLANTRIMBYROLEID = "plantrimbyroleid";
    String FIELD_ATTACHMENTPANEL = "attachmentpanel";
    String FIELD_POLICYPANEL = "policy";
    String FIELD_RULE_CONTENT = "rulecontent";
    String FIELD_SHOWOTPOLICY = "showotpolicy";

    /**
     * Each page code in this group and the next is the matching action key further down with
     * "wts_" put in front, e.g. COPY_ORG_ROSTER "copyorgroster" gives "wts_copyorgroster", so a
     * pair must be changed together.
     */
    String PAGE_COPY_ORG_ROSTER = "wts_copyorgroster";
    String PAGE_SYNC_PLAN_ROSTER = "wts_syncplanroster";

    String PAGE_LOCK_PERSON_ROSTER = "wts_lockpersonroster";
    String PAGE_LOCK_ORG_ROSTER = "wts_lockorgroster";
    String PAGE_UNLOCK_PERSON_ROSTER = "wts_unlockpersonroster";
    String PAGE_UNLOCK_ORG_ROSTER = "wts_unlockorgroster";
    String PAGE_COMPLETE_PERSON_ROSTER = "wts_completepersonroster";
    String PAGE_COMPLETE_ORG_ROSTER = "wts_completeorgroster";
  
    /**
     * Unlike the page codes above, this one does not follow the wts_ plus action-key pattern:
     * DATETYPE_ADJUST is "datetypeadjust" while this page is "wts_rosterdatetypeadj".
     */
    String PAGE_DATETYPE_ADJUST = "wts_rosterdatetypeadj";
  
    String ROSTER_TABLE_IMPT_ENTITY = "wts_rostertableimpt";
  
    String SHIFT_ENTRY = "wts_shiftentry";
  
    String SHIFT = "shift";
  
    String SHIFT_NAME = "shiftname";
  
    String SHIFT_COLOR = "shiftcolor";

    String SHIFT_IS_OFF = "isoff";

    // 该班次班组是否有班次条目权限 前端展示为否
    String AUTH_STATUS = "authstatus";

    /**
     * Shift source codes are strings, so "0" and "-1" must be compared with equals, not as
     * numbers.
     */
    String SHIFT_SOURCE_SYS = "0";

    String SHIFT_SOURCE_DISABLE = "-1";
    
    String ROSTER_IS_LOCK = "islock";

    String PLAN_COMPLETE = "plancomplete";

    String SHIFT_GROUP = "shiftgroup";

    String ADMIN_ORG = "adminorg";

    /**
     * Joining with a dot gives "adminorg.id", and SHIFT_GROUP_ID below likewise gives
     * "shiftgroup.id", while ATTPERSON_POINT_ID spells its dotted path out in full.
     */
    String ADMIN_ORG_ID = ADMIN_ORG + "." + "id";

    String SHIFT_GROUP_ID = SHIFT_GROUP + "." + "id";

    /**
     * The same "attperson.id" path appears in QUERY_ATTFILEBASE_PROPERTIES without an alias.
     */
    String ATTPERSON_POINT_ID = "attperson.id";

    String IS_CHANGE = "ischange";
  
    String OP_AUTH_ORG = "donothing_authorg";
  
    String OP_ORG_AUTH_VIEW = "donothing_orgauthview";
    // 当前登录人操作绑定的权限范围（管理范围）
    String OPERATE_INFO = "operateinfo";
  
    String CUSTOM_CONTROL_AP = "customcontrolap";
  
    String DATECUSTOMCONTROL_AP = "datecustomcontrolap";
  
    String ROSTER_PERSON_SELECT = "rosterpersonselect";
  
    String CLEAR_SELECT = "clearselect";

    String BARPERSONIMPT = "barpersonimpt";

    String BARPERSONEXPT = "barpersonexpt";
  
    String CYCLE_PERSON_ROSTER = "cyclepersonroster";
  
    String COPY_PERSON_ROSTER = "copypersonroster";
  
    String COPY_ORG_ROSTER = "copyorgroster";
  
    String VIEW_LOG = "viewlog";
  
    String VIEW_OP_LOG = "viewoplog";
  
    String REFRESH = "refresh";
  
    String LOCK_PERSON_ROSTER = "lockpersonroster";
  
    String LOCK_ORG_ROSTER = "lockorgroster";
  
    String UNLOCK_PERSON_ROSTER = "unlockpersonroster";
  
    String UNLOCK_ORG_ROSTER = "unlockorgroster";
  
    String COMPLETE_PERSON_ROSTER = "completepersonroster";
  
    String COMPLETE_ORG_ROSTER = "completeorgroster";
  
    String SYNC_PLAN_ROSTER = "syncplanroster";
  
    String CHECK_BOX_REAL = "checkboxreal";
  
    String CHECK_BOX_PLAN = "checkboxplan";
  
    String SELECT_ATT_FILE = "selectattfile";
  
    String IMPORT_ROSTER = "importroster";
  
    String EXPORT_ROSTER = "exportroster";
  
    String IMPORTROSTERTABLE = "importrostertable";
    
    String EXPORTROSTERTABLE = "exportrostertable";
    
    String DATETYPE_ADJUST = "datetypeadjust";
  
    String ROSTER_TARGET = "rostertarget";
  
    String OPERATE_TYPE = "operatetype";
  
    String LOCK = "lock";
  
    String UNLOCK = "unlock";
  
    String COMPLETE_ROSTER = "completeroster";
  
    String PERSON = "person";
  
    String ORG = "org";
  
    String PERSON_MORE= "personmore";
  
    String ORG_MORE= "orgmore";
  
    String RESOURCE_ADMIN_ORG_ID = "resourceadminorgid";
  
    String BUTTON_ROSTER_BATCH_COPY = "rosterbatchcopy";

    String AUTH_ORG_CALLBACK = "authorgcallback";

    String AUTH_CANCEL_CALLBACK = "authcancelcallback";

    String SHIFT_GROUP_SELECTED = "shiftgroupselected";

    String BASE_DATA_ID = "fbasedataid_id";

    String SAVE_ROSTER = "saveroster";

    String RESTORE = "restore";

    String SEARCH_ROSTER = "search";

    String SHIFT_MODEL_LIST = "shiftModelList";

    String HAS_RIGHT_SHIFT_MODEL_LIST = "hasRightShiftModelList";

    String ROSTER_SHIFT_LIST = "rosterShiftModelList";

    /**
     * SHIFT_MODEL_LIST is camelCase "shiftModelList" while this one is snake_case, so the two are
     * separate keys.
     */
    String CACHED_SHIFT_MODEL_LIST = "cached_shift_model_list";

    String ROSTER_ADMINORG_MODELS_LIST = "rosterAdminOrgModelsList";

    String ROSTER_VIEW_TAB = "rosterview";

    String TYPE = "type";

    String DATE_LIST = "dateList";

    String ROSTER_SUM = "rosterSum";

    String SHIFT_INFO_MAP = "shiftInfoMap";

    // 当前登录人操作班组的 操作权限 key：班组id value：Map<属性, 过滤的id或者null>
    String SHIFT_GROUP_AUTH = "shiftGroupAuth";

    String SHIFT_GROUP_AUTH_MAP = "shiftGroupAuthMap";

    String SHOW_TYPE = "showType";

    String INIT = "initdata";

    /**
     * COMPANY, GROUP and JOB equal the aliases "company", "group" and "job" in
     * QUERY_ATTFILEBASE_PROPERTIES, and ADMINORG_ID equals the alias given to adminorg.id there,
     * so these keys name those columns of that query's result.
     */
    String COMPANY = "company";

    String GROUP = "group";

    String JOB = "job";

    String ADMINORG_ID = "adminorgid";

    String PAGINATION_DATA = "paginationData";

    String ALL = "all";

    String POPULAR = "popular";

    String TAB_PERSON = "tabperson";

    String TAB_ORG = "taborg";
    
    String TAB_AP_TYPE = "tabap";
    
    String KEY_TABCOMBO = "tabcombo";
    
    /**
     * These two values are the same strings as TRIM_PLAN_PARAM_NUMBER and TRIM_GROUP_PARAM_NUMBER
     * in TrimRosterConstants, and they sit beside the SHOW_PLAN_ROSTER and CHECK_BY_SHIFT_GROUP
     * keys below, so both interfaces must be kept in step.
     */
    String SHOW_PLAN_ROSTER_NUMBER = "PER_20210922_01";

    String CHECK_BY_SHIFT_GROUP_NUMBER = "PER_20210922_02";

    String CHECK_BY_SHIFT_GROUP = "checkbyshiftgroup";

    String SHOW_PLAN_ROSTER = "showplanroster";

    String CATCH_ADMIN_SHIFT_GROUP_IDS = "adminShiftGroupIds";

    String CATCH_ADMIN_SHIFT_MODELS_MAP = "adminShiftModels";

    String CATCH_DATE_PICKER_START = "datepickerstart";

    String CATCH_DATE_PICKER_END = "datepickerend";

    String USER = "user";

    String TIMES = "times";

    String DATE_CHANGE = "dateChange";

    String WTC_WTS_COMMON = "wtc-wts-common";

    String WTC_WTS_BUSINESS = "wtc-wts-business";

    String WTC_WTS_FORMPLUGIN = "wtc-wts-formplugin";

    String UPDATE_DATA = "updatedata";

    String CANCEL_UPDATE = "cancelUpdate";

    String PAGE_CHANGE = "pageChange";

    String TIME_OVERLAP = "timeOverlap";
    
    String OP_POWER = "opPower";
    
    String ONLOAD_ORG_PERSON_ROSTER = "onloadOrgPersonRoster";
    
    String CURRENT_TAB = "currentTab";
  
    String PERSON_ROSTER_CURRENT_PAGE = "personRosterCurrentPage";
  
    String PERSON_ROSTER_PAGE_SIZE = "personRosterPageSize";
  
    String ORG_PERSON_ROSTER_CURRENT_PAGE = "orgPersonRosterCurrentPage";
  
    String ORG_PERSON_ROSTER_PAGE_SIZE = "orgPersonRosterPageSize";
  
    String ORG_ID = "orgId";
    
    /**
     * A comma-separated select list for attfilebase queries, where a word after a path is its
     * alias: "number attfilebasenumber" returns the number column as attfilebasenumber, which is
     * the value of ATT_FILE_BASE_NUMBER. Paths without an alias, such as attperson.number, keep
     * their dotted name. A new field needs its own comma, and renaming an alias breaks every key
     * that reads it.
     */
    String QUERY_ATTFILEBASE_PROPERTIES =
        "id,name,number attfilebasenumber,boid,bsed,bsled,firstbsed,attperson.id,attperson.name ,attperson.number,position.name position,job.name job,managingscope.name cmpempname,"
            + "company.name company,adminorg.name adminorg,adminorg.id adminorgid,org.name org,affiliateadminorg.name affiliateadminorgname,"
            + "affiliateadminorg.id,empgroup.name group,dependency.name  dependencyname,dependencytype.name dependencytypename,workplace.name workplacename,atttag.attendstatus,startdate,enddate,atttag.name";
    
    String GROUP_ID = "groupId";
    
    String LOCK_POWER = "lockPower";
    
    String UNLOCK_POWER = "unlockPower";
    
    String EXIST_ROSTER = "existRoster";
    
    /**
     * Must stay equal to the alias in QUERY_ATTFILEBASE_PROPERTIES, or a lookup with this key
     * finds no column.
     */
    String ATT_FILE_BASE_NUMBER = "attfilebasenumber";
    
    String DEFAULT_FILTER_PERSONS = "default_filter_persons";
    
    String CACHE_PERSON_QFILTER = "cache_person_qfilter";
    
    String CACHE_ADMINORG_QFILTER = "cache_adminorg_qfilter";
    
    String CATCH_PERSON_ROSTER_SAVE = "catch_person_roster_save";
    
    String CATCH_ADMINORG_ROSTER_SAVE= "catch_adminorg_roster_save";
    
    String TOTAL_ORG = "totalOrg";
  
    String OP_TYPE_STR = "opTypeStr";

    /**
     * One of only two int constants here, the other being PAGE_SIZE_ADMINORG_ROSTER; both are
     * limits rather than lookup keys.
     */
    int ROSTER_VIEW_MAX_DATE_RANGE = 1;

    String ROSTER_VALIDATE_RESULT = "rosterValidateResult";

    String ROSTER_SHIFT_MODELS = "rosterShiftModels";

    String DATEPICKER = "datePicker";

    String CHANGEDATETYPE = "changeDateType";

    int PAGE_SIZE_ADMINORG_ROSTER = 100;

  }
