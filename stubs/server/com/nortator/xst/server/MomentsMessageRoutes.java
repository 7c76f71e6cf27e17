// Paths of moments and the message box jobs, registered from ApiServer.routes().
// Store lists (seed-moments.json): "moments" {id, user_id, type 1 text / 2 images / 3 link, content, images, link_url,
// link_title, link_description, link_thumb, location, longitude, latitude, upvoters [user ids], comments [{id, user_id,
// to_user_id, content}], created}; "moment_uploads" {url, size}; the seed's "messages" (message box) and
// "moment_messages" (comments and likes on the user's moments, newest first).
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public final class MomentsMessageRoutes {

    /** Rows per page of both message lists. */
    static final int PER_PAGE = 10;

    private MomentsMessageRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("moment/upload_image", c -> uploadImage(store, c));
        server.on("moment/release", c -> release(store, c));
        server.on("moment/detail", c -> momentView(store, moment(store, c.param("id")), c.user()));
        server.on("moment/upvote", c -> upvote(store, c, true));
        server.on("moment/cancel_upvote", c -> upvote(store, c, false));
        server.on("moment/comment", c -> comment(store, c));
        server.on("moment/message_lists", c -> momentMessages(store, c));
        server.on("user/message_lists", c -> messageBox(store, c));                  // URL_MESSAGE_LIST
        server.on("user/set_message_status", c -> setStatus(store, c));             // SET_MESSAGE_STATUS_URL, URL_MESSAGE_STATUS
        server.on("user/set_all_message_read", c -> {
            JSONObject user = c.requireUser();
            if ("8".equals(c.param("type"))) {
                for (Object o : store.rows("moment_messages", user.getString("id"))) {
                    ((JSONObject) o).put("status", "1");
                }
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- posting

    /** A picture of the post, base64 in "image": kept, and answered with the address it is shown from. */
    private static Object uploadImage(Store store, ApiServer.Call c) {
        c.requireUser();
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(c.param("image"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw new ApiServer.ApiError(0, "图片上传失败", new JSONObject());
        }
        JSONObject upload = new JSONObject(true);
        upload.put("url", store.baseUrl + "/img/moment-upload-" + (store.list("moment_uploads").size() + 1) + ".png");
        upload.put("size", bytes.length);
        store.list("moment_uploads").add(upload);
        JSONObject d = new JSONObject(true);
        d.put("url", upload.getString("url"));
        return d;
    }

    /** A new moment of the signed-in user; type 1 needs text, 2 uploaded images, 3 a link. */
    private static Object release(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        String type = c.param("type");
        String content = c.param("content").trim();
        JSONArray images = JSON.parseArray(c.param("images").isEmpty() ? "[]" : c.param("images"));
        if ("1".equals(type) && content.isEmpty()) {
            throw new ApiServer.ApiError(0, "发表的内容不能为空", new JSONObject());
        }
        if ("2".equals(type) && images.isEmpty()) {
            throw new ApiServer.ApiError(0, "请选择图片", new JSONObject());
        }
        if ("3".equals(type) && c.param("link").isEmpty()) {
            throw new ApiServer.ApiError(0, "链接不能为空", new JSONObject());
        }
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            throw new ApiServer.ApiError(0, "动态类型错误", new JSONObject());
        }
        int next = 1;
        for (Object o : store.list("moments")) {
            next = Math.max(next, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONObject m = new JSONObject(true);
        m.put("id", String.valueOf(next));
        m.put("user_id", user.getString("id"));
        m.put("type", type);
        m.put("content", content);
        m.put("images", images);
        m.put("link_url", c.param("link"));
        m.put("link_title", c.param("link_title"));
        m.put("link_description", c.param("link_description"));
        m.put("link_thumb", c.param("thumbnail"));
        m.put("location", c.param("province"));
        m.put("longitude", c.param("longitude"));
        m.put("latitude", c.param("latitude"));
        m.put("upvoters", new JSONArray());
        m.put("comments", new JSONArray());
        m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        store.list("moments").add(m);
        JSONObject d = new JSONObject(true);
        d.put("id", m.getString("id"));
        return d;
    }

    // ---------------------------------------------------------------- the timeline

    private static JSONObject moment(Store store, String id) {
        JSONObject m = store.find("moments", "id", id);
        if (m == null) {
            throw new ApiServer.ApiError(0, "此动态已删除", null);
        }
        return m;
    }

    /** A moment as TimelineMomentStatus.TimelineItem reads it, for the viewer. */
    static JSONObject momentView(Store store, JSONObject m, JSONObject viewer) {
        JSONObject author = store.find("users", "id", m.getString("user_id"));
        JSONObject v = new JSONObject(true);
        v.put("id", m.getString("id"));
        v.put("type", m.getString("type"));
        v.put("user_id", m.getString("user_id"));
        v.put("nickname", author == null ? "" : author.getString("nickname"));
        v.put("avatar", author == null ? "" : author.getString("avatar"));
        v.put("content", m.getString("content"));
        v.put("location", m.getString("location"));
        v.put("longitude", m.getString("longitude"));
        v.put("latitude", m.getString("latitude"));
        v.put("images", m.getJSONArray("images"));
        v.put("thumb_images", m.getJSONArray("images"));
        v.put("link_url", m.getString("link_url"));
        v.put("link_title", m.getString("link_title"));
        v.put("link_thumb", m.getString("link_thumb"));
        v.put("status", "1");
        JSONArray upvoters = m.getJSONArray("upvoters");
        v.put("upvote_count", upvoters.size());
        v.put("is_upvoted", viewer != null && upvoters.contains(viewer.getString("id")) ? 1 : 0);
        JSONArray upvoteLists = new JSONArray();
        for (Object id : upvoters) {
            upvoteLists.add(person(store, "", (String) id));
        }
        v.put("upvote_lists", upvoteLists);
        JSONArray comments = new JSONArray();
        for (Object o : m.getJSONArray("comments")) {
            JSONObject stored = (JSONObject) o;
            JSONObject cm = new JSONObject(true);
            cm.put("id", stored.getString("id"));
            cm.put("moments_id", m.getString("id"));
            cm.putAll(person(store, "", stored.getString("user_id")));
            cm.putAll(person(store, "to_", stored.getString("to_user_id")));
            cm.put("content", stored.getString("content"));
            cm.put("status", "1");
            comments.add(cm);
        }
        v.put("comments", comments);
        v.put("tags", new JSONArray());
        return v;
    }

    /** {prefix+user_id, prefix+avatar, prefix+nickname} of a user (empty for no user). */
    private static JSONObject person(Store store, String prefix, String id) {
        JSONObject u = store.find("users", "id", id);
        JSONObject p = new JSONObject(true);
        p.put(prefix + "user_id", u == null ? "" : u.getString("id"));
        p.put(prefix + "avatar", u == null ? "" : u.getString("avatar"));
        p.put(prefix + "nickname", u == null ? "" : u.getString("nickname"));
        return p;
    }

    private static Object upvote(Store store, ApiServer.Call c, boolean on) {
        JSONObject user = c.requireUser();
        JSONObject m = moment(store, c.param("id"));
        JSONArray upvoters = m.getJSONArray("upvoters");
        String uid = user.getString("id");
        if (on && !upvoters.contains(uid)) {
            upvoters.add(uid);
            notifyAuthor(store, m, user, "3", "");
        } else if (!on) {
            upvoters.remove(uid);
        }
        return null;
    }

    private static Object comment(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject m = moment(store, c.param("id"));
        String content = c.param("content").trim();
        if (content.isEmpty()) {
            throw new ApiServer.ApiError(0, "评论内容不能为空", new JSONObject());
        }
        JSONArray comments = m.getJSONArray("comments");
        JSONObject cm = new JSONObject(true);
        cm.put("id", m.getString("id") + "-" + (comments.size() + 1));
        cm.put("user_id", user.getString("id"));
        cm.put("to_user_id", c.param("to_user_id"));
        cm.put("content", content);
        comments.add(cm);
        notifyAuthor(store, m, user, "1", content);
        return null;
    }

    /** A moments message (newest first) to the moment's author about what another user did: 1 comment, 3 like. */
    private static void notifyAuthor(Store store, JSONObject m, JSONObject actor, String action, String summary) {
        if (actor.getString("id").equals(m.getString("user_id"))) {
            return;
        }
        int next = 1;
        for (Object o : store.list("moment_messages")) {
            next = Math.max(next, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONObject msg = new JSONObject(true);
        msg.put("id", String.valueOf(next));
        msg.put("user_id", m.getString("user_id"));
        msg.put("type", "1");
        msg.put("title", actor.getString("nickname"));
        msg.put("summary", summary);
        msg.put("from_user_nickname", actor.getString("nickname"));
        msg.put("from_user_avatar", actor.getString("avatar"));
        msg.put("action", action);
        msg.put("object_id", m.getString("id"));
        msg.put("status", "0");
        msg.put("comment_status", "1");
        msg.put("comment_type", "1");
        JSONObject snapshot = new JSONObject(true);
        for (String k : new String[]{"id", "type", "content", "images", "link_thumb"}) {
            snapshot.put(k, m.get(k));
        }
        msg.put("moment", snapshot);
        store.list("moment_messages").add(0, msg);
    }

    // ---------------------------------------------------------------- messages

    /** A moments message with the moment as it stands now ({id:""} once deleted). */
    private static JSONObject momentMessageView(Store store, JSONObject msg, JSONObject user) {
        JSONObject v = (JSONObject) msg.clone();
        v.remove("user_id");
        JSONObject m = store.find("moments", "id", msg.getString("object_id"));
        if (m != null) {
            v.put("moment", momentView(store, m, user));
        }
        return v;
    }

    /** moment/message_lists: {message_lists:{per_page, data}}; status "0" keeps the unread only. */
    private static Object momentMessages(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONArray rows = new JSONArray();
        for (Object o : store.rows("moment_messages", user.getString("id"))) {
            JSONObject msg = (JSONObject) o;
            if (c.param("status").isEmpty() || c.param("status").equals(msg.getString("status"))) {
                rows.add(momentMessageView(store, msg, user));
            }
        }
        JSONObject lists = new JSONObject(true);
        lists.put("per_page", PER_PAGE);
        lists.put("data", ApiServer.slice(rows, c.page(), PER_PAGE));
        JSONObject d = new JSONObject(true);
        d.put("message_lists", lists);
        return d;
    }

    /** URL_MESSAGE_LIST: the moments summary on top and a page of the user's messages. */
    private static Object messageBox(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        int unread = 0;
        JSONObject latest = null;
        for (Object o : store.rows("moment_messages", user.getString("id"))) {
            JSONObject msg = (JSONObject) o;
            if ("0".equals(msg.getString("status"))) {
                unread++;
                latest = latest == null ? momentMessageView(store, msg, user) : latest;
            }
        }
        JSONObject top = new JSONObject(true);
        top.put("title", unread > 0 ? unread + "条新消息" : "");
        top.put("unread_moment_message_count", unread);
        top.put("latest_message", latest);
        JSONArray rows = new JSONArray();
        for (Object o : store.rows("messages", user.getString("id"))) {
            JSONObject msg = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            for (String k : new String[]{"id", "type", "title", "summary", "time", "object_id", "status"}) {
                row.put(k, msg.get(k));
            }
            rows.add(row);
        }
        JSONObject lists = new JSONObject(true);
        lists.put("per_page", PER_PAGE);
        lists.put("data", ApiServer.slice(rows, c.page(), PER_PAGE));
        JSONObject d = new JSONObject(true);
        d.put("top_message", top);
        d.put("message_lists", lists);
        return d;
    }

    /**
     * Marks the user's message with this id: a message box row, else a moments message. A tapped push names its message
     * by message_token instead (the literal "empty_token" when the push had none: nothing to mark).
     */
    private static Object setStatus(Store store, ApiServer.Call c) {
        if (!c.param("message_token").isEmpty()) {
            JSONObject message = store.find("messages", "message_token", c.param("message_token"));
            if (message != null) {
                message.put("status", "0".equals(c.param("status")) ? 0 : 1);
            }
            return null;
        }
        JSONObject user = c.requireUser();
        int status = "0".equals(c.param("status")) ? 0 : 1;
        for (Object o : store.rows("messages", user.getString("id"))) {
            if (((JSONObject) o).getString("id").equals(c.param("id"))) {
                ((JSONObject) o).put("status", status);
                return null;
            }
        }
        for (Object o : store.rows("moment_messages", user.getString("id"))) {
            if (((JSONObject) o).getString("id").equals(c.param("id"))) {
                ((JSONObject) o).put("status", String.valueOf(status));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- reads for tests

    /** Copies of the stored moments of a user, oldest first. */
    public static JSONArray momentsOf(String userId) {
        return ApiServer.rowsOf("moments", userId);
    }

    /** Copies of the stored moments messages of a user, newest first. */
    public static JSONArray momentMessagesOf(String userId) {
        return ApiServer.rowsOf("moment_messages", userId);
    }

    /** A copy of a stored message ("messages" or "moment_messages") of the user, or null. */
    public static JSONObject message(String list, String userId, String id) {
        for (Object o : ApiServer.rowsOf(list, userId)) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
