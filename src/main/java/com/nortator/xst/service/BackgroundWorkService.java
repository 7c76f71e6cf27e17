/*
 * Handles one background job per intent and checks the extras in a fixed order: a message token
 * marks a message read, an alarm type submits alarm settings, and a subscription type submits push
 * tags. The first match wins and the rest are ignored. After a successful alarm or subscription
 * post, it fetches the user info again, replaces one part of the cached Member, and posts an
 * EventBus event so the UI can refresh. Link strings from notifications are turned into activity
 * starts or tab-change events. startDetailActivity is a static helper for opening detail pages
 * from anywhere.
 */
package com.nortator.xst.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.event.AlarmSettingEvent;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.activity.XstMessageBoxActivity;
import com.nortator.xst.activity.XstMessageMomentActivity;
import com.nortator.xst.activity.XstMessageMomentItemActivity;
import com.nortator.xst.databean.AlarmSettingBean;
import com.nortator.xst.event.SubscribeFailedEvent;
import com.nortator.xst.punchin_lottery.PunchInActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BackgroundWorkService extends IntentService implements HttpCycleContext{
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SET_MSG_READ = "SET_MSG_READ"; /* 设置已读 */
    public static final String EXTRA_ALARM_SET_TYPE = "alarm_set_type"; /* 闹钟  */
    public static final String EXTRA_ALARM_SET_EXTRA = "alarm_set_extra"; /* 闹钟值 */
    /**
     * Carries the link string that openNativeLink matches by prefix.
     */
    public static final String EXTRA_NATIVE_OPEN_ACTION = "native_open_action";

    public BackgroundWorkService() {
        super("BackgroundWorkService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService can deliver a null intent when the service is restarted, so there is
        // nothing to do.
        if (intent == null)
            return;
        /* 已读消息 */
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_SET_MSG_READ))) {
            // A non-empty read token takes precedence, so alarm and subscription extras in the
            // same intent are never looked at.
            handleMessageRead(intent);
            return;
        }
        /* 闹钟 */
        String alarmType = intent.getStringExtra(EXTRA_ALARM_SET_TYPE);
        if (!TextUtils.isEmpty(alarmType)) {
            // An unknown alarm type sends nothing, but the return below still applies, so the
            // subscription type is not checked.
            switch (alarmType){
                case "alarm_subject":
                    // Each array lists the server's field names in the order mode, hour, minute,
                    // repeat days, snooze. Conference has three fields, so only mode, hour and
                    // minute are sent; course has five, so all five are sent.
                    scheduleAlarm(intent, ConstantApi.SUBJECT_ALARM_SUBSCRIBE_URL, alarmType,
                            new String[]{"subject_thirty_days", "subject_ten_days", "subject_one_days", "subject_publish"});
                    break;
                case "alarm_conference":
                    scheduleAlarm(intent, ConstantApi.CONFERENCE_ALARM_SUBSCRIBE_URL, alarmType,
                            new String[]{"conference_thirty_days", "conference_ten_days", "conference_one_days"});
                    break;

                case "alarm_competition":
                    scheduleAlarm(intent, ConstantApi.COMPETITION_ALARM_SUBSCRIBE_URL, alarmType,
                            new String[]{"competition_thirty_days", "competition_ten_days", "competition_one_days", "competition_publish"});
                    break;
                case "alarm_course":
                    scheduleAlarm(intent, ConstantApi.COURSE_ALARM_SUBSCRIBE_URL, alarmType,
                            new String[]{"course_thirty_days", "course_ten_days", "course_one_days", "course_one_hour", "course_ten_minutes"});
                    break;
            }
            return;
        }

        /* 订阅 */
        String type = intent.getStringExtra(EXTRA_TYPE);
        // A null type stops here; an unknown non-null type matches no case and sends nothing.
        if(type == null ){
            return;
        }
        switch (type) {
            case "subject":
                saveSubscribePush(ConstantApi.SUBJECT_SUBSCRIBE_NEW_TAGS_URL, type);
                break;
            case "conference":
                saveSubscribePush(ConstantApi.CONFERENCE_SUBSCRIBE_NEW_TAGS_URL, type);
                break;
            case "competition":
                saveSubscribePush(ConstantApi.COMPETITION_SUBSCRIBE_NEW_TAGS_URL, type);
                break;
        }
    }

    private void handleMessageRead(Intent intent) {
        String nativeLink = intent.getStringExtra(EXTRA_NATIVE_OPEN_ACTION);
        // For moment message-list links, the per-message read request is skipped, and the link
        // then opens the moment list.
        if(nativeLink == null || !nativeLink.startsWith("moment/message_list")){
            String msgToken = intent.getStringExtra(EXTRA_SET_MSG_READ);
            RequestParams requestParams = ConstantApi.createRequestParams(this);
            requestParams.addFormDataPart("message_token", msgToken);
            // Sent without a callback, so the result of marking the message read is ignored.
            requestParams.addFormDataPart("status", 1);
            HttpRequest.post(ConstantApi.SET_MESSAGE_STATUS_URL, requestParams);
        }
        // With no link there is no navigation, but notifications are still cleared.
        if (!TextUtils.isEmpty(nativeLink)) {
            openNativeLink(getApplicationContext(), nativeLink);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears every notification this app has posted, not only the one that was tapped.
            manager.cancelAll();
        }
    }

    /**
     * 设置闹钟
     */
    private void scheduleAlarm(Intent intent, String url, final String alarmType, String[] params){
        // The AlarmSettingBean extra must be present, because its getters are called directly
        // below.
        final AlarmSettingBean alarmSettingBean = intent.getParcelableExtra(EXTRA_ALARM_SET_EXTRA);

        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart(params[0], alarmSettingBean.getAlarmMode());
        requestParams.addFormDataPart(params[1], alarmSettingBean.getAlarmHour());
        requestParams.addFormDataPart(params[2], alarmSettingBean.getAlarmMinute());
        // Repeat days and snooze are sent only when the array names a fourth or fifth field, so
        // shorter arrays leave those values out.
        if(params.length > 3){
            requestParams.addFormDataPart(params[3], alarmSettingBean.getRepeatDays());
        }
        if(params.length > 4){
            requestParams.addFormDataPart(params[4], alarmSettingBean.getSnoozeMinutes());
        }
        HttpRequest.post(url, requestParams, new ApiResponseCallback("(BackgroundService)提交闹钟配置") {
            @Override
            public void onFailure(int errorCode, String msg) {
            }

            @Override
            public void handleJson(JSONObject responseBean) {
                if (ConstantApi.isSuccess(responseBean)) {
                    // The cache is cleared only after the server accepts the change, before the
                    // fresh user info is fetched.
                    CacheUtils.clearCache(BackgroundWorkService.this, null);
                    // 更新MemberManager
                    RequestParams requestParams = ConstantApi.createRequestParams(BackgroundWorkService.this);
                    HttpRequest.get(ConstantApi.USER_INFO_URL, requestParams, new ApiResponseCallback("") {
                        @Override
                        public void handleJson(JSONObject data) {
                            if (ConstantApi.isSuccess(data)) {
                                JSONObject dataJSON = data.getJSONObject("data");
                                Member member = MemberManager.getInstance().getMember();
                                // Only alarm_subscribe is replaced on the cached member and all
                                // other fields are kept. If the user-info request fails, no
                                // AlarmSettingEvent is posted.
                                Member.AlarmSubscribe alarmSubscribe = JSON.toJavaObject(dataJSON.getJSONObject("alarm_subscribe"), Member.AlarmSubscribe.class);
                                member.alarm_subscribe = alarmSubscribe;
                                MemberManager.getInstance().updateMember(member);
                                EventBus.getDefault().post(new AlarmSettingEvent());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 把推送订阅信息提交至服务器
     */
    private void saveSubscribePush(String url, final String message){
        // The subscription choices are stored in preferences as a JSON object of string pairs; the
        // stored string must parse to an object, because pushInfo is used without a null check.
        Map<String, String> pushInfo = JSON.parseObject(PreferenceUtils.getInstance().getSubscribeParams(), new TypeReference<Map<String, String>>(String.class, String.class){}, new Feature[0]);

        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("tags", pushInfo.get("tags"));
        requestParams.addFormDataPart("province_subscribe", pushInfo.get("province_subscribe"));
        requestParams.addFormDataPart("city_subscribe", pushInfo.get("city_subscribe"));
        // tags, province and city are always added even when absent, but the school is sent only
        // when it is non-empty.
        if(!TextUtils.isEmpty(pushInfo.get("school_subscribe"))){
            requestParams.addFormDataPart("school_subscribe", pushInfo.get("school_subscribe"));
        }

        HttpRequest.post(url, requestParams, new ApiResponseCallback("SaveSubscriPushService(提交推送信息)") {
            @Override
            public void onFailure(int errorCode, String msg) {
                SubscribeFailedEvent subscribeFailedEvent = new SubscribeFailedEvent();
                // Failure events carry the subscription type, for example "conference", as their
                // message.
                subscribeFailedEvent.setMessage(message);
                EventBus.getDefault().post(subscribeFailedEvent);
            }

            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    // 更新MemberManager
                    RequestParams requestParams = ConstantApi.createRequestParams(BackgroundWorkService.this);
                    HttpRequest.get(ConstantApi.USER_INFO_URL, requestParams, new ApiResponseCallback("拉取用户信息") {
                        @Override
                        public void handleJson(JSONObject data) {
                            if (ConstantApi.isSuccess(data)) {
                                JSONObject dataJSON = data.getJSONObject("data");
                                Member member = MemberManager.getInstance().getMember();
                                Member.Subscribe subscribe = JSON.toJavaObject(dataJSON.getJSONObject("subscribe"), Member.Subscribe.class);
                                member.subscribe = subscribe;
                                MemberManager.getInstance().updateMember(member);
                                // On success the same event class is posted with no message set,
                                // while the failure paths always set the type.
                                SubscribeFailedEvent subscribeFailedEvent = new SubscribeFailedEvent();
                                EventBus.getDefault().post(subscribeFailedEvent);
                            }
                        }
                    });
                }else{
                    // A non-success response from the server is reported the same way as a network
                    // failure.
                    SubscribeFailedEvent subscribeFailedEvent = new SubscribeFailedEvent();
                    subscribeFailedEvent.setMessage(message);
                    EventBus.getDefault().post(subscribeFailedEvent);
                }
            }
        });
    }

    /**
     * 打开原生活动
     */
    private void openNativeLink(Context context, String url) {
        // The prefixes are tested in order and the first match wins; anything unmatched opens the
        // home page. For example, "subject/detail/42" starts ProjectDetailShareActivity with
        // project_id "42".
        if (url.startsWith("tabbar/")) {
            openTabbar(context, url);
        }else if(url.startsWith("punch_in")){
            Intent intent = new Intent(context, PunchInActivity.class);
            // The context is the application context, not an activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("moment/message_list")){
            Intent intent = new Intent(context, XstMessageMomentActivity.class);
            intent.putExtra("status", "0");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // When the app is recorded as being in the background, a tab change to index "2" and
            // child tab "0" is also posted.
            if(PreferenceUtils.getInstance().isAppBackStage()){
                HomeTabChange change = new HomeTabChange();
                change.setIndex("2");
                change.setChildTab("0");
                EventBus.getDefault().post(change);
            }
        }else if(url.startsWith("moment/detail/")){
            Intent intent = new Intent(context, XstMessageMomentItemActivity.class);
            // replace removes every occurrence of the prefix, not only the leading one; the rest
            // of the string becomes the id.
            intent.putExtra("data", url.replace("moment/detail/", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("subject/detail/")){
            Intent intent = new Intent(context, ProjectDetailShareActivity.class);
            intent.putExtra("project_id", url.replace("subject/detail/", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("conference/detail/")){
            Intent intent = new Intent(context, ConferenceDetailShareActivity.class);
            intent.putExtra("project_id", url.replace("conference/detail/", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("competition/detail/")){
            Intent intent = new Intent(context, CompetitionDetailShareActivity.class);
            intent.putExtra("project_id", url.replace("competition/detail/", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("topic/detail/")){
            Intent intent = new Intent(context, TopicDiscussActivity.class);
            intent.putExtra("topic_id", url.replace("topic/detail/", ""));
            intent.putExtra("#", "#");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(url.startsWith("message_box")){
            Intent intent = new Intent(context, XstMessageBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            //打开首页
            Intent intent = new Intent(context, HomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Static, so any caller with a context can use it. An unknown type leaves intent null and
     * nothing starts; for example, "post" with id "7" opens ResearchInfoActivity with news_info_id
     * "7".
     */
    public static void startDetailActivity(Context context, String type, String id){
        Intent intent = null;
        switch (type){
            case "subject":
                intent = new Intent(context, ProjectDetailShareActivity.class);
                intent.putExtra("project_id", id);
                break;
            case "conference":
                intent = new Intent(context, ConferenceDetailShareActivity.class);
                intent.putExtra("project_id", id);
                break;
            case "competition":
                intent = new Intent(context, CompetitionDetailShareActivity.class);
                intent.putExtra("project_id", id);
                break;
            case "topic":
                intent = new Intent(context, TopicDiscussActivity.class);
                intent.putExtra("topic_id", id);
                break;
            case "post":
                intent = new Intent(context, ResearchInfoActivity.class);
                intent.putExtra("news_info_id", id);
                break;
        }
        if(intent != null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void openTabbar(Context context, String link) {
        // "tabbar/1/2" splits into three parts, giving index "1" and child tab "2". "tabbar/1"
        // sets only the index, and four or more parts also set only the index. There must be a
        // segment after "tabbar/", because urlArr[1] is read without a check.
        String[] urlArr = link.split("/");
        HomeTabChange eventBusHomeChangeTab = new HomeTabChange();
        if (urlArr.length == 3) {
            eventBusHomeChangeTab.setChildTab(urlArr[2].trim());
        }
        eventBusHomeChangeTab.setIndex(urlArr[1]);
        EventBus.getDefault().post(eventBusHomeChangeTab);
    }

    @Override
    public String getHttpTaskKey() {
        // hashCode ties the requests of this service instance to one key.
        return "service_http_cycle"+this.hashCode();
    }
}
