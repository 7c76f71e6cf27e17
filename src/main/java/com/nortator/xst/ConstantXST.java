/*
 * Holds the shared string keys and small values of the app: share-target tags, detail-page action
 * tags, push and alarm switch tags, content type names, alarm group names, action tags, digit
 * strings and a few int modes. The two alarm setting screens pass MASTER_SWITCH through
 * SCHOOL_SWITCH as tags to their confirm dialog and match them again in closeSwitch. They also
 * send an ALARM_ group name to BackgroundWorkService as the alarm_set_type extra.
 */
package com.nortator.xst;

/**
 * Every field is a static final String or int set from a literal, so each is a compile-time
 * constant and can serve as a case label in a switch, as closeSwitch in the alarm screens does.
 */
public class ConstantXST {

    // 分享的平台常量
    public static final String SHARE_EMAIL = "shareTo_email";
    public static final String SHARE_MOMENTS = "shareTo_moments";
    public static final String SHARE_QQ = "shareTo_qq";
    public static final String SHARE_WX = "shareTo_wx";
    public static final String SHARE_WEIBO = "shareTo_wb";
    public static final String SHARE_WX_CIRCLE = "shareTo_wxcircle";
    public static final String SHARE_MORE = "shareTo_more";

    public static final String INFO_DETAIL_SHARE = "info_detail_share";
    public static final String INFO_DETAIL_COLLECT = "info_detail_collect";
    public static final String INFO_DETAIL_CANCEL_COLLECT = "info_detail_cancel_collect";
    public static final String INFO_DETAIL_FEEDBACK = "info_detail_feedback";
    public static final String INFO_DETAIL_RECOMMEND = "info_detail_recommend";

    // 推送设置
    public static final String MASTER_SWITCH = "master_switch";
    /**
     * The alarm screens reuse COUNTRY, PROVINCE, CITY and SCHOOL as tags for their 30-day, 10-day,
     * 1-day and publish switches, so in that code the names do not describe the alarm they mark.
     */
    public static final String COUNTRY_SWITCH = "country_switch";
    public static final String PROVINCE_SWITCH = "province_switch";
    public static final String CITY_SWITCH = "city_switch";
    public static final String SCHOOL_SWITCH = "school_switch";
    /**
     * Each _ALT constant holds the same text as its namesake without the suffix, so equals matches
     * either one, but one switch cannot use both of a pair as case labels because equal string
     * constants clash.
     */
    public static final String MASTER_SWITCH_ALT = "master_switch";
    public static final String COUNTRY_SWITCH_ALT = "country_switch";
    public static final String PROVINCE_SWITCH_ALT = "province_switch";
    public static final String CITY_SWITCH_ALT = "city_switch";
    public static final String SCHOOL_SWITCH_ALT = "school_switch";

    public static final String COURSE_LATEST = "course_latest";

    /**
     * Digit strings from "0" to "8"; each _ALT entry further down holds the same text as the entry
     * of the same digit.
     */
    public static final String DIGIT_0 = "0";
    public static final String DIGIT_1 = "1";
    public static final String DIGIT_2 = "2";
    public static final String PACKAGE_NAME = "com.nortator.xst";

    public static final String DIGIT_3 = "3";
    public static final String DIGIT_4 = "4";
    public static final String DIGIT_5 = "5";
    public static final String DIGIT_6 = "6";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final String DIGIT_7 = "7";

    public static final String DIGIT_1_ALT = "1";
    public static final String DIGIT_3_ALT = "3";
    public static final String DIGIT_5_ALT = "5";
    public static final String DIGIT_6_ALT = "6";
    public static final String DIGIT_8 = "8";

    public static final String DIGIT_2_ALT = "2";
    public static final String DIGIT_4_ALT = "4";
    public static final int ROTATE_DEGREES = 270;

    public static final String PUNCH_BACKGROUND_KEY = "punch_background_v2";
    public static final String ADMIN_EDIT_INFO = "admin_edit_info";

    /**
     * Content type names; the ALARM_ group names below cover subject, conference, competition and
     * course, with none for topic or post.
     */
    public static final String TYPE_SUBJECT = "subject";
    public static final String TYPE_CONFERENCE = "conference";
    public static final String TYPE_COMPETITION = "competition";
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_POST = "post";

    // 展示的闹钟的类型常量
    public static final String ALARM_SUBJECT = "alarm_subject";
    public static final String ALARM_CONFERENCE = "alarm_conference";
    public static final String ALARM_COMPETITION = "alarm_competition";
    public static final String ALARM_COURSE = "alarm_course";

    // Http请求周期的常量
    public static final String SERVICE_HTTP_CYCLE = "service_http_cycle";

    // 关注项目
    public static final String JOIN_SUBJECT = "join_subject";
    public static final String CANCEL_SUBJECT = "cancel_subject";

    public static final String UPLOAD_ACTIVITY = "upload_activity";
    public static final String EDIT_COURSE = "edit_course";
    public static final String DELETE_COURSE = "delete_course";
    public static final String SHARE_ACTIVITY = "share_activity";
    public static final String FEEDBACK = "feedback";
    public static final String LOGOUT = "logout";

    public static final String OFFER_RESULT = "offer_result";
    public static final String VIEW_RESULT = "view_result";

    // 关注会议
    public static final String JOIN_CONFERENCE = "join_conference";
    public static final String CANCEL_CONFERENCE = "cancel_conference";

    public static final String JOIN_COMPETITION = "join_competition";
    public static final String CANCEL_COMPETITION = "cancel_competition";
}
