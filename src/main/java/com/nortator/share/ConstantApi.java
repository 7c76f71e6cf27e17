/*
 * Builds every server address by joining the base, a fixed path prefix, a module and an action,
 * and provides the shared request helpers. Requests start from createRequestParams, which adds the
 * session and device tokens, can be marked for caching with withCacheControl, and are judged by
 * isSuccess or isSessionExpired on the parsed envelope. buildEvent creates the record objects that
 * are reported in batches.
 */
package com.nortator.share;

import android.text.TextUtils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.net.CacheInterceptor;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;

/**
 * 接口地址与请求公共参数.
 * 地址形如 API_BASE_URL + "/api/v1/inner/<模块>/app/<动作>"; API_BASE_URL 取自系统属性 xst.api.base,
 * 在本类加载时读取一次.
 */
public class ConstantApi {

    /**
     * Declared before every other address constant, so static initialisation in textual order sets
     * it first. A constant moved above it would be built from null.
     */
    public static final String API_BASE_URL = baseUrl();

    /**
     * Runs once during class initialisation; later changes to the system property have no effect.
     */
    private static String baseUrl() {
        String base = System.getProperty("xst.api.base");
        if (TextUtils.isEmpty(base)) {
            // An empty or missing property falls back to a local loopback address.
            base = "http://127.0.0.1:8080";
        }
        // Only one trailing '/' is removed, so api() never produces "//api" from a base ending in
        // a single slash.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static String api(String module, String action) {
        // Example: api("user", "info") gives the base followed by "/api/v1/inner/user/app/info".
        return API_BASE_URL + "/api/v1/inner/" + module + "/app/" + action;
    }

    /** 请求没有得到应答(网络异常/被取消)时框架报告的错误码, 搜索页对它保持安静 */
    public static final int RESPONSE_CODE_DEFAULT = BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN;

    /** 服务端: 成功 */
    private static final int CODE_SUCCESS = 1;
    /** 服务端: 登录已失效(token 无效或过期) */
    private static final int CODE_SESSION_EXPIRED = -2;

    /*************** 网页 ***************/
    public static final String INVITE_URL = API_BASE_URL + "/m/invite";
    /**
     * Page addresses use a "/m/" path on the same base instead of the api() prefix.
     */
    public static final String INVITE_FRIENDS_URL = API_BASE_URL + "/m/invite_friends";
    public static final String FORGET_PASSWORD_URL = API_BASE_URL + "/m/forget_password";

    /*************** 用户/账号 ***************/
    public static final String USER_INFO_URL = api("user", "info");
    /**
     * Every account action is built under the "user" module.
     */
    public static final String REFRESH_USER_URL = api("user", "refresh_token");
    public static final String LOGOUT_URL = api("user", "logout");
    public static final String WECHAT_RELOGIN_URL = api("user", "wechat_login");
    public static final String UPDATE_DEVICE_TOKEN_URL = api("user", "update_device_token");
    public static final String BIND_INFO_URL = api("user", "bind_info");
    public static final String MOBILE_CODE_URL = api("user", "mobile_code");
    public static final String BIND_MOBILE_URL = api("user", "bind_mobile");
    public static final String BIND_EMAIL_URL = api("user", "bind_email");
    public static final String RESEND_CHECK_EMAIL_URL = api("user", "resend_check_email");
    /**
     * Binding actions are split per channel; only QQ also has an unbind action here.
     */
    public static final String BIND_WECHAT_URL = api("user", "bind_wechat");
    public static final String BIND_QQ_URL = api("user", "bind_qq");
    public static final String UNBIND_QQ_URL = api("user", "unbind_qq");
    public static final String UPDATE_NICK_NAME_URL = api("user", "update_nickname");
    public static final String UPDATE_DEPARTMENT_URL = api("user", "update_department");
    public static final String UPDATE_USER_AWARDS_URL = api("user", "update_awards");
    /**
     * Alias holding the same string as UPDATE_USER_AWARDS_URL; changing one action changes both
     * names.
     */
    public static final String URL_RECORDS = UPDATE_USER_AWARDS_URL;
    public static final String URL_USER_COLLECTIONS = api("user", "collections");
    public static final String USER_COIN_DETAIL_URL = api("user", "coin_detail");
    public static final String USER_LOTTERYCARD_DETAIL_URL = api("user", "lotterycard_detail");
    /**
     * Three separate detail actions, one per account balance kind named by the constant.
     */
    public static final String USER_BILL_DETAIL_URL = api("user", "bill_detail");

    /*************** 消息 ***************/
    public static final String UNREAD_MESSAGE_COUNT_URL = api("user", "unread_message_count");
    /**
     * The message actions also sit under the "user" module, not a module of their own.
     */
    public static final String URL_MESSAGE_LIST = api("user", "message_lists");
    public static final String SET_MESSAGE_STATUS_URL = api("user", "set_message_status");
    /**
     * Alias of SET_MESSAGE_STATUS_URL; both names point to the same action.
     */
    public static final String URL_MESSAGE_STATUS = SET_MESSAGE_STATUS_URL;

    /*************** 单位 ***************/
    public static final String CITY_DEPARTMENTS_URL = api("department", "city_departments");
    /**
     * Department lookup has its own module with a city list and a search action.
     */
    public static final String SEARCH_DEPARTMENTS_URL = api("department", "search");

    /*************** 首页/签到 ***************/
    public static final String HOME_INDEX = api("home", "index");
    /**
     * The "active" module is separate from "home", although these constants share one group.
     */
    public static final String ACTIVE_DETAIL_URL = api("active", "detail");
    public static final String ACTIVE_BOX_URL = api("active", "box");
    public static final String ACTIVE_PUNCHIN_URL = api("active", "punchin");
    public static final String ACTIVE_LOTTERY_URL = api("active", "lottery");
    /** 打卡背景图列表, data 为图片地址数组 */
    public static final String PUNCH_BACKGROUNDS_URL = api("resource", "punch_backgrounds");

    /*************** 课题 ***************/
    public static final String SUBJECTS_URL = api("subject", "lists");
    /**
     * The detail response is what ProjectDetailBean holds.
     */
    public static final String URL_PROJECT_DETAIL = api("subject", "detail");
    public static final String URL_RELATED_INFO = api("subject", "related_posts");
    public static final String JOIN_SUBJECT_URL = api("subject", "join");
    public static final String URL_CANCEL_JOIN = api("subject", "cancel_join");
    public static final String URL_ALARM_SWITCH = api("subject", "alarm_switch");
    public static final String SEND_SUBJECT_EMAIL_URL = api("subject", "send_email");
    public static final String SUBJECT_SUBMIT_PUBLISH_LINK_URL = api("subject", "submit_publish_link");
    public static final String MY_SUBJECT_URL = api("subject", "my_subjects");
    /**
     * Each content kind has group_tags and subscribe_tags actions plus group_new_tags and
     * subscribe_new_tags twins, and the same pattern repeats for conference and competition.
     */
    public static final String SUBJECT_GROUP_TAGS_URL = api("subject", "group_tags");
    public static final String SUBJECT_SUBSCRIBE_TAGS_URL = api("subject", "subscribe_tags");
    public static final String SUBJECT_GROUP_NEW_TAGS_URL = api("subject", "group_new_tags");
    public static final String SUBJECT_SUBSCRIBE_NEW_TAGS_URL = api("subject", "subscribe_new_tags");
    public static final String SUBJECT_ALARM_SUBSCRIBE_URL = api("subject", "alarm_subscribe");
    /**
     * The alarm_subscribe and alarm_subscribe_detail pair is repeated per module below, in varying
     * order.
     */
    public static final String SUBJECT_ALARM_SUBSCRIBE_DETAIL_URL = api("subject", "alarm_subscribe_detail");

    /*************** 会议 ***************/
    public static final String CONFERENCES_URL = api("conference", "lists");
    /**
     * Same action names as the subject module except the list of a user's items, which is named
     * per module.
     */
    public static final String CONFERENCE_DETAIL_URL = api("conference", "detail");
    public static final String CONFERENCE_JOIN_URL = api("conference", "join");
    public static final String CONFERENCE_CANCEL_JOIN_URL = api("conference", "cancel_join");
    public static final String CONFERENCE_ALARM_SWITCH_URL = api("conference", "alarm_switch");
    public static final String MY_CONFERENCE_URL = api("conference", "my_conferences");
    public static final String CONFERENCE_GROUP_TAGS_URL = api("conference", "group_tags");
    public static final String CONFERENCE_SUBSCRIBE_TAGS_URL = api("conference", "subscribe_tags");
    public static final String CONFERENCE_GROUP_NEW_TAGS_URL = api("conference", "group_new_tags");
    public static final String CONFERENCE_SUBSCRIBE_NEW_TAGS_URL = api("conference", "subscribe_new_tags");
    public static final String CONFERENCE_ALARM_SUBSCRIBE_DETAIL_URL = api("conference", "alarm_subscribe_detail");
    public static final String CONFERENCE_ALARM_SUBSCRIBE_URL = api("conference", "alarm_subscribe");

    /*************** 竞赛 ***************/
    public static final String COMPETITIONS_URL = api("competition", "lists");
    public static final String COMPETITION_DETAIL_URL = api("competition", "detail");
    public static final String COMPETITION_JOIN_URL = api("competition", "join");
    public static final String COMPETITION_CANCEL_JOIN_URL = api("competition", "cancel_join");
    public static final String COMPETITION_ALARM_SWITCH_URL = api("competition", "alarm_switch");
    /**
     * Competition shares submit_publish_link with subject; conference has no such action here.
     */
    public static final String COMPETITION_SUBMIT_PUBLISH_LINK_URL = api("competition", "submit_publish_link");
    public static final String MY_COMPETITION_URL = api("competition", "my_competitions");
    public static final String COMPETITION_GROUP_TAGS_URL = api("competition", "group_tags");
    public static final String COMPETITION_SUBSCRIBE_TAGS_URL = api("competition", "subscribe_tags");
    public static final String COMPETITION_GROUP_NEW_TAGS_URL = api("competition", "group_new_tags");
    public static final String COMPETITION_SUBSCRIBE_NEW_TAGS_URL = api("competition", "subscribe_new_tags");
    public static final String COMPETITION_ALARM_SUBSCRIBE_DETAIL_URL = api("competition", "alarm_subscribe_detail");
    public static final String COMPETITION_ALARM_SUBSCRIBE_URL = api("competition", "alarm_subscribe");

    /*************** 课程表 ***************/
    public static final String MY_COURSE_URL = api("course", "my_courses");
    /**
     * The timetable actions cover terms, course-name search and selection, edits of a course, its
     * alarms, and term correction.
     */
    public static final String SCHOOL_TERM_URL = api("course", "school_terms");
    public static final String HOT_COURSE_NAME_LISTS_URL = api("course", "hot_course_names");
    public static final String COURSE_NAME_RELATION_SEARCH_URL = api("course", "course_name_relation_search");
    public static final String SELECT_COURSE_NAME_URL = api("course", "select_course_name");
    public static final String SAVE_COURSE_URL = api("course", "save");
    public static final String UPDATE_COURSE_URL = api("course", "update");
    public static final String DELETE_COURSE_URL = api("course", "delete");
    public static final String COURSE_DETAIL_URL = api("course", "detail");
    public static final String UPDATE_COURSE_REMARK_URL = api("course", "update_remark");
    public static final String COURSE_SUBSCRIBE_ALARM_URL = api("course", "subscribe_alarm");
    /**
     * Both subscribe_alarm and alarm_subscribe exist under "course", as two different actions.
     */
    public static final String COURSE_ALARM_SUBSCRIBE_URL = api("course", "alarm_subscribe");
    public static final String COURSE_ALARM_SUBSCRIBE_DETAIL_URL = api("course", "alarm_subscribe_detail");
    public static final String TERM_CORRECT_INFO_URL = api("course", "term_correct_info");
    public static final String TERM_CORRECT_URL = api("course", "term_correct");

    /*************** 搜索 ***************/
    public static final String HOT_SEARCH_URL = api("search", "hot_keywords");
    public static final String RELATION_SEARCH_URL = api("search", "relation_keywords");
    /**
     * A general search action, then one action per searchable content kind.
     */
    public static final String INDEX_SEARCH_URL = api("search", "index");
    public static final String SUBJECT_NEW_SEARCH_URL = api("search", "subjects");
    public static final String CONFERENCE_SEARCH_URL = api("search", "conferences");
    public static final String COMPETITION_SEARCH_URL = api("search", "competitions");
    public static final String POST_SEARCH_URL = api("search", "posts");
    /**
     * Records a search term, separate from the lookup actions above.
     */
    public static final String SUBMIT_SEARCH_HISTORY_URL = api("search", "submit_history");

    /*************** 资讯 ***************/
    public static final String POST_LISTS_URL = api("post", "lists");
    /**
     * The post module covers reading, recommendations, collecting, voting and prize actions.
     */
    public static final String POST_DETAIL_URL = api("post", "detail");
    public static final String POST_VIEW_URL = api("post", "view");
    public static final String POST_RECOMMEND_LISTS_URL = api("post", "recommend_lists");
    public static final String POST_COLLECT_URL = api("post", "collect");
    public static final String CANCEL_POST_COLLECT_URL = api("post", "cancel_collect");
    public static final String POST_VOTE_URL = api("post", "vote");
    public static final String GET_POST_PRIZE_URL = api("post", "get_prize");
    public static final String RECEIVE_POST_PRIZE_URL = api("post", "receive_prize");
    /**
     * A content check action placed under the post module.
     */
    public static final String CHECK_CONTENT_INVALID_URL = api("post", "check_content_invalid");

    /*************** 专题讨论 ***************/
    public static final String TOPIC_NEW_URL = api("topic", "latest");
    /**
     * The topic module covers lists, one topic's info and view count, upvotes, collecting and
     * comment prizes.
     */
    public static final String RANDOM_TOPIC_URL = api("topic", "random_lists");
    public static final String TOPIC_LISTS_URL = api("topic", "lists");
    public static final String TOPIC_INFO_URL = api("topic", "info");
    public static final String TOPIC_VIEW_URL = api("topic", "view");
    public static final String TOPIC_UPVOTE_URL = api("topic", "upvote");
    public static final String CANCEL_TOPIC_UPVOTE_URL = api("topic", "cancel_upvote");
    public static final String TOPIC_COLLECT_URL = api("topic", "collect");
    public static final String CANCEL_TOPIC_COLLECT_URL = api("topic", "cancel_collect");
    public static final String GET_TOPIC_COMMENT_PRIZE_URL = api("topic", "get_comment_prize");
    /**
     * Sits under the "topic" module despite the POST in its name.
     */
    public static final String RECEIVE_POST_COMMENT_PRIZE_URL = api("topic", "receive_comment_prize");

    /*************** 资讯管理 ***************/
    public static final String ADMIN_INFO_CATEGORIES = api("admin", "info_categories");
    /**
     * Review screens reuse the info action for categories; both names hold one string.
     */
    public static final String ADMIN_REVIEW_CATEGORIES = ADMIN_INFO_CATEGORIES;
    public static final String ADMIN_INFO_THUMBNAIL = api("admin", "info_thumbnail");
    /**
     * Same alias pattern for thumbnails.
     */
    public static final String ADMIN_REVIEW_THUMBNAIL = ADMIN_INFO_THUMBNAIL;
    public static final String ADMIN_INFO_UPDATE = api("admin", "info_update");
    public static final String ADMIN_INFO_DELETE = api("admin", "info_delete");
    /**
     * Under the "admin" module even though its name has no ADMIN prefix.
     */
    public static final String INFO_DETAIL = api("admin", "info_detail");
    public static final String ADMIN_REVIEW_PASS = api("admin", "review_pass");
    public static final String ADMIN_REVIEW_IGNORE = api("admin", "review_ignore");
    /**
     * Review actions: pass, ignore and detail.
     */
    public static final String ADMIN_REVIEW_DETAIL = api("admin", "review_detail");

    public static String getHostUrl() {
        // Same value as API_BASE_URL, already without a trailing slash.
        return API_BASE_URL;
    }

    /**
     * 每个请求的公共参数: 登录用户的 token 与友盟设备号; ctx 为请求的归属(可为 null), 界面销毁时据此取消请求.
     */
    public static RequestParams createRequestParams(HttpCycleContext ctx) {
        // The owner is handed to RequestParams so the library can link the request to that owner's
        // task key.
        RequestParams params = new RequestParams(ctx);
        String token = MemberManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            // Added only when non-empty, so logged-out requests carry no token field at all.
            params.addFormDataPart("token", token);
        }
        String deviceToken = UmengDeviceUtil.getInstance().getUmengDeviceToken();
        if (!TextUtils.isEmpty(deviceToken)) {
            // Likewise omitted until the device token is known.
            params.addFormDataPart("device_token", deviceToken);
        }
        return params;
    }

    public static RequestParams createParams(HttpCycleContext ctx) {
        // Alias of createRequestParams; both produce the same parameters.
        return createRequestParams(ctx);
    }

    public static RequestParams getRequestParams(HttpCycleContext ctx) {
        // Another alias of createRequestParams.
        return createRequestParams(ctx);
    }

    /** 允许该请求的应答被缓存 seconds 秒(由 CacheInterceptor 处理) */
    public static void withCacheControl(RequestParams params, int seconds) {
        // CacheInterceptor looks for this name in the request URL's query. A value that is not a
        // whole number is treated as 0 there, and 0 turns caching off.
        params.addFormDataPart(CacheInterceptor.MAX_AGE_PARAM, seconds);
    }

    public static boolean isSuccess(JSONObject json) {
        // getIntValue yields 0 for a missing code, which is neither success nor expiry.
        return json != null && json.getIntValue("code") == CODE_SUCCESS;
    }

    public static boolean isSessionExpired(JSONObject json) {
        // Lets callers tell an expired login apart from other non-success codes.
        return json != null && json.getIntValue("code") == CODE_SESSION_EXPIRED;
    }

    /**
     * 一条用户行为记录(分享/日活等), 放入 records 数组上报以换取积分.
     *
     * @param event 事件名, 如 xst_per_day_active
     * @param time  发生时间, 秒
     * @param extra 附加数据, 如 {"object_id": id}
     */
    public static JSONObject buildEvent(String event, long time, JSONObject extra) {
        JSONObject record = new JSONObject();
        record.put("event", event);
        record.put("time", time);
        // A null extra becomes an empty object, so every record has a data field. Example:
        // buildEvent("xst_per_day_active", t, null) gives {"event": "xst_per_day_active", "time":
        // t, "data": {}}.
        record.put("data", extra == null ? new JSONObject() : extra);
        return record;
    }
}
