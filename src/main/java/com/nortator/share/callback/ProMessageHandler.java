/*
 * Decides how pushed messages are shown and what tapping them does. handleMessage uses the default
 * display except for open_native messages whose web_url is punch_in. Those are dropped when punch
 * reminders are off, or when the cached punch data already lists today's punch-ins.
 * getClickPendingIntent posts a new-message event and builds a service intent carrying the message
 * token. For open_native messages it returns a PendingIntent for that service, with the web_url as
 * the native action; other messages get the default click intent.
 */
package com.nortator.share.callback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.event.NewMsgArrivedEvent;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.service.BackgroundWorkService;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

/*
 *   @describe   友盟推送的消息如何处理
 */

public class ProMessageHandler extends UmengMessageHandler {

    //科目详情的片段
    public static final String SUBJECT_DETAIL_PREFIX = "subject/detail/";
    public static final String CONFERENCE_DETAIL_PREFIX = "conference/detail/";
    public static final String COMPETITION_DETAIL_PREFIX = "competition/detail/";
    public static final String TOPIC_DETAIL_PREFIX = "topic/detail/";

    /**
     * Matched against the web_url extra to pick out punch-in reminders.
     */
    public static final String PUNCH_IN = "punch_in";
    public static final String MESSAGE_BOX = "message_box";
    public static final String TABBAR_PREFIX = "tabbar/";

    @Override
    public void handleMessage(Context context, UMessage uMessage) {
        String action = getAction(uMessage);
        if (!"open_native".equals(action)){
            super.handleMessage(context, uMessage);
            return;
        }
        // extra is non-null here, since getAction found open_native in it.
        String url = uMessage.extra.get("web_url");
        if (!PUNCH_IN.equals(url)) {
            super.handleMessage(context, uMessage);
            return;
        }
        if (!UmengDeviceUtil.getInstance().isPunchRemind()) {
            // Returning without calling super drops the message.
            return;
        }
        String json = MemberManager.getInstance().getValueIfSameDayDefault("punch_mission_data", "punch_mission_date");
        // An empty cached value leaves punchAndMission null, so the reminder is shown.
        PunchAndMission punchAndMission = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, PunchAndMission.class);

        //已经打过卡就不相应了
        if (punchAndMission != null && punchAndMission.getPunchin_lists().getToday_punchins() != null) return;

        super.handleMessage(context, uMessage);
    }

    @Override
    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        //调试模式下
        if (LoggerUtils.isDebugEnabled() && msg.extra != null) {
            LoggerUtils.logRaw("友盟消息 ： " + JSON.toJSONString(msg.extra));
        }
        // Like the debug log above, the reads below guard against a null extra map.
        String action = getAction(msg);
        String weburl = msg.extra == null ? null : msg.extra.get("web_url");

        EventBus.getDefault().post(new NewMsgArrivedEvent());

        Intent service = new Intent(context, BackgroundWorkService.class);
        String messageToken = msg.extra == null ? null : msg.extra.get("message_token");
        // The service always gets a SET_MSG_READ extra; a missing or empty token is sent as
        // empty_token.
        service.putExtra("SET_MSG_READ", TextUtils.isEmpty(messageToken) ? "empty_token" : messageToken);
        // Seconds since the epoch, so intents built in different seconds get different request
        // codes; FLAG_UPDATE_CURRENT refreshes the extras of one built in the same second.
        int requestCode = (int) (System.currentTimeMillis() / 1000);
        if ("open_native".equals(action)) {
            if (!TextUtils.isEmpty(weburl)) {
                service.putExtra("native_open_action", weburl);
            }
            return PendingIntent.getService(context, requestCode, service, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return super.getClickPendingIntent(context, msg);
    }

    /**
     * Null for absent or empty extras; callers compare by calling equals on the literal, so null
     * just fails the match.
     */
    private String getAction(UMessage msg) {
        if (msg.extra == null || msg.extra.size() == 0)
            return null;
        return msg.extra.get("action");
    }

}
