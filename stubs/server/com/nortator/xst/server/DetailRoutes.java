// Paths of the detail screens, join and cancel, alarms, result links and share jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

public final class DetailRoutes {

    /** The id param each kind's requests carry (per ApiServer.KINDS). */
    private static final String[] ID_PARAMS = {"sub_id", "conference_id", "competition_id"};
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private DetailRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("subject/related_posts", c -> relatedPosts(store, c));          // URL_RELATED_INFO
        for (int i = 0; i < ApiServer.KINDS.length; i++) {
            final int k = i;
            final String kind = ApiServer.KINDS[k];
            server.on(kind + "/detail", c -> detail(store, c, k));                   // URL_PROJECT_DETAIL, *_DETAIL_URL
            server.on(kind + "/join", c -> join(store, c, k));                       // JOIN_SUBJECT_URL, *_JOIN_URL
            server.on(kind + "/cancel_join", c -> cancelJoin(store, c, k));          // URL_CANCEL_JOIN, *_CANCEL_JOIN_URL
            server.on(kind + "/alarm_switch", c -> alarmSwitch(store, c, k));        // URL_ALARM_SWITCH, *_ALARM_SWITCH_URL
        }
        server.on("subject/submit_publish_link", c -> publishLink(store, c, 0, "public_location"));
        server.on("competition/submit_publish_link", c -> publishLink(store, c, 2, "publish_url"));
        server.on("subject/send_email", c -> sendEmail(store, c));                // SEND_SUBJECT_EMAIL_URL
    }

    // ---------------------------------------------------------------- reads for tests

    /** A copy of the stored item of that kind ("subject", "conference", "competition", "course"), or null. */
    public static JSONObject item(String kind, String id) {
        return ApiServer.stored(kind + "s", "id", id);
    }

    /** Copies of the mails the stand-in has sent. */
    public static JSONArray outbox() {
        JSONArray out = (JSONArray) ApiServer.copyOf(s -> s.root.getJSONArray("outbox"));
        return out == null ? new JSONArray() : out;
    }

    // ---------------------------------------------------------------- handlers

    private static Object relatedPosts(Store store, ApiServer.Call c) {
        int num = c.param("num").isEmpty() ? 3 : Integer.parseInt(c.param("num"));
        JSONArray out = new JSONArray();
        for (Object o : store.list("posts")) {
            if (out.size() >= num) {
                break;
            }
            out.add(store.postView((JSONObject) o, c.user()));
        }
        return out;
    }

    /** The item of kind k (an index of ApiServer.KINDS) that the request names. */
    private static JSONObject require(Store store, ApiServer.Call c, int k) {
        JSONObject item = store.find(ApiServer.KINDS[k] + "s", "id", c.param(ID_PARAMS[k]));
        if (item == null) {
            throw new ApiServer.ApiError(0, "该" + ApiServer.NAMES[k] + "不存在或已下线", new JSONObject());
        }
        return item;
    }

    private static Object detail(Store store, ApiServer.Call c, int k) {
        return store.activityView(ApiServer.KINDS[k], require(store, c, k), c.user());
    }

    /** The user joins: the item enters their box; the answer carries the alarms (with the user's switches). */
    private static Object join(Store store, ApiServer.Call c, int k) {
        String kind = ApiServer.KINDS[k];
        String name = ApiServer.NAMES[k];
        JSONObject user = c.requireUser();
        JSONObject item = require(store, c, k);
        JSONArray joined = Store.joined(user, kind);
        if (joined.contains(item.getString("id"))) {
            throw new ApiServer.ApiError(0, "你已经参加了该" + name, new JSONObject());
        }
        if (item.getIntValue("is_end") == 1 || item.getIntValue(kind + "_status") >= 2) {
            throw new ApiServer.ApiError(0, "该" + name + "已截止", new JSONObject());
        }
        joined.add(item.getString("id"));
        return store.activityView(kind, item, user);
    }

    /** The user leaves: the item and its alarm switches leave their box. */
    private static Object cancelJoin(Store store, ApiServer.Call c, int k) {
        JSONObject user = c.requireUser();
        JSONObject item = require(store, c, k);
        if (!Store.joined(user, ApiServer.KINDS[k]).remove(item.getString("id"))) {
            throw new ApiServer.ApiError(0, "你还没有参加该" + ApiServer.NAMES[k], new JSONObject());
        }
        for (Object a : item.getJSONArray("alarm")) {
            user.getJSONArray("subscribed_alarms").remove(((JSONObject) a).getString("id"));
        }
        return null;
    }

    /** operator_clock 1 subscribes the user to one stage's alarm of a joined item, 0 unsubscribes. */
    private static Object alarmSwitch(Store store, ApiServer.Call c, int k) {
        JSONObject user = c.requireUser();
        JSONObject item = require(store, c, k);
        if (!Store.joined(user, ApiServer.KINDS[k]).contains(item.getString("id"))) {
            throw new ApiServer.ApiError(0, "参加" + ApiServer.NAMES[k] + "后才能设置提醒", new JSONObject());
        }
        return switchAlarm(user, item.getJSONArray("alarm"), c.param("alarm_id"), c.param("operator_clock"));
    }

    private static Object switchAlarm(JSONObject user, JSONArray alarms, String alarmId, String clock) {
        boolean known = false;
        for (Object a : alarms) {
            known |= alarmId.equals(((JSONObject) a).getString("id"));
        }
        if (!known) {
            throw new ApiServer.ApiError(0, "提醒不存在", new JSONObject());
        }
        JSONArray subscribed = user.getJSONArray("subscribed_alarms");
        subscribed.remove(alarmId);
        if ("1".equals(clock)) {
            subscribed.add(alarmId);
        }
        return null;
    }

    /** A result link for an ended item: it becomes the item's publicity link, which the detail then shows. */
    private static Object publishLink(Store store, ApiServer.Call c, int k, String field) {
        String kind = ApiServer.KINDS[k];
        c.requireUser();
        JSONObject item = require(store, c, k);
        String link = c.param("link").trim();
        if (!LINK.matcher(link).matches()) {
            throw new ApiServer.ApiError(0, "请输入正确的公示链接", new JSONObject());
        }
        item.put(field, link);
        if (item.getIntValue(kind + "_status") == 2) {
            item.put(kind + "_status", 3);
        }
        return null;
    }

    /** Mails the subject to the user's checked address (kept in the store's outbox). */
    private static Object sendEmail(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject item = require(store, c, 0);
        if (user.getIntValue("email_checked") != 1 || user.getString("email").isEmpty()) {
            throw new ApiServer.ApiError(0, "请先绑定并验证邮箱", new JSONObject());
        }
        JSONArray outbox = store.root.getJSONArray("outbox");
        if (outbox == null) {
            outbox = new JSONArray();
            store.root.put("outbox", outbox);
        }
        JSONObject mail = new JSONObject(true);
        mail.put("to", user.getString("email"));
        mail.put("subject_id", item.getString("id"));
        mail.put("title", item.getString("title"));
        outbox.add(mail);
        return null;
    }
}
