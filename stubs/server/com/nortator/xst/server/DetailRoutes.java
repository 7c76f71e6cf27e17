// Paths of the detail screens, join and cancel, alarms, result links and share jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

public final class DetailRoutes {

    /** The id param each kind's requests carry. */
    private static final String[][] KINDS = {
            {"subject", "sub_id", "课题"},
            {"conference", "conference_id", "会议"},
            {"competition", "competition_id", "竞赛"},
    };
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private static Store store;

    private DetailRoutes() {
    }

    static void register(ApiServer server, Store store) {
        DetailRoutes.store = store;
        server.on("subject/related_posts", c -> relatedPosts(c));                 // URL_RELATED_INFO
        for (String[] k : KINDS) {
            final String kind = k[0];
            final String idParam = k[1];
            final String name = k[2];
            server.on(kind + "/detail", c -> detail(c, kind, idParam, name));        // URL_PROJECT_DETAIL, *_DETAIL_URL
            server.on(kind + "/join", c -> join(c, kind, idParam, name));            // JOIN_SUBJECT_URL, *_JOIN_URL
            server.on(kind + "/cancel_join", c -> cancelJoin(c, kind, idParam, name)); // URL_CANCEL_JOIN, *_CANCEL_JOIN_URL
            server.on(kind + "/alarm_switch", c -> alarmSwitch(c, kind, idParam, name)); // URL_ALARM_SWITCH, *_ALARM_SWITCH_URL
        }
        server.on("subject/submit_publish_link", c -> publishLink(c, "subject", "sub_id", "public_location"));
        server.on("competition/submit_publish_link", c -> publishLink(c, "competition", "competition_id", "publish_url"));
        server.on("subject/send_email", c -> sendEmail(c));                       // SEND_SUBJECT_EMAIL_URL
        // COURSE_DETAIL_URL (course/detail) is answered by BoxCourseRoutes, from the is_subscribed kept on each course alarm.
        server.on("course/subscribe_alarm", c -> courseAlarm(c));                 // COURSE_SUBSCRIBE_ALARM_URL
    }

    // ---------------------------------------------------------------- reads for tests

    /** A copy of the stored item of that kind ("subject", "conference", "competition", "course"), or null. */
    public static JSONObject item(String kind, String id) {
        ApiServer.start();
        synchronized (store) {
            JSONObject o = store.find(kind + "s", "id", id);
            return o == null ? null : JSON.parseObject(JSON.toJSONString(o));
        }
    }

    /** Copies of the mails the stand-in has sent. */
    public static JSONArray outbox() {
        ApiServer.start();
        synchronized (store) {
            JSONArray out = store.root.getJSONArray("outbox");
            return out == null ? new JSONArray() : JSON.parseArray(JSON.toJSONString(out));
        }
    }

    // ---------------------------------------------------------------- handlers

    private static Object relatedPosts(ApiServer.Call c) {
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

    private static JSONObject require(ApiServer.Call c, String kind, String idParam, String name) {
        JSONObject item = store.find(kind + "s", "id", c.param(idParam));
        if (item == null) {
            throw new ApiServer.ApiError(0, "该" + name + "不存在或已下线", new JSONObject());
        }
        return item;
    }

    private static Object detail(ApiServer.Call c, String kind, String idParam, String name) {
        return store.activityView(kind, require(c, kind, idParam, name), c.user());
    }

    /** The user joins: the item enters their box; the answer carries the alarms (with the user's switches). */
    private static Object join(ApiServer.Call c, String kind, String idParam, String name) {
        JSONObject user = c.requireUser();
        JSONObject item = require(c, kind, idParam, name);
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
    private static Object cancelJoin(ApiServer.Call c, String kind, String idParam, String name) {
        JSONObject user = c.requireUser();
        JSONObject item = require(c, kind, idParam, name);
        if (!Store.joined(user, kind).remove(item.getString("id"))) {
            throw new ApiServer.ApiError(0, "你还没有参加该" + name, new JSONObject());
        }
        for (Object a : item.getJSONArray("alarm")) {
            user.getJSONArray("subscribed_alarms").remove(((JSONObject) a).getString("id"));
        }
        return null;
    }

    /** operator_clock 1 subscribes the user to one stage's alarm of a joined item, 0 unsubscribes. */
    private static Object alarmSwitch(ApiServer.Call c, String kind, String idParam, String name) {
        JSONObject user = c.requireUser();
        JSONObject item = require(c, kind, idParam, name);
        if (!Store.joined(user, kind).contains(item.getString("id"))) {
            throw new ApiServer.ApiError(0, "参加" + name + "后才能设置提醒", new JSONObject());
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
    private static Object publishLink(ApiServer.Call c, String kind, String idParam, String field) {
        c.requireUser();
        JSONObject item = require(c, kind, idParam, "subject".equals(kind) ? "课题" : "竞赛");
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
    private static Object sendEmail(ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject item = require(c, "subject", "sub_id", "课题");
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

    private static JSONObject ownCourse(ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject course = store.find("courses", "id", c.param("course_id"));
        if (course == null || !user.getString("id").equals(course.getString("user_id"))) {
            throw new ApiServer.ApiError(0, "课程不存在或已删除", new JSONObject());
        }
        return course;
    }

    /** A course is the user's own, so its alarm keeps the switch itself (is_subscribed, which course/detail reads). */
    private static Object courseAlarm(ApiServer.Call c) {
        for (Object o : ownCourse(c).getJSONArray("alarms")) {
            JSONObject a = (JSONObject) o;
            if (c.param("alarm_id").equals(a.getString("id"))) {
                a.put("is_subscribed", "1".equals(c.param("operator_clock")) ? 1 : 0);
                return null;
            }
        }
        throw new ApiServer.ApiError(0, "提醒不存在", new JSONObject());
    }
}
