// The API stand-in's state: the seed (stubs/server/seed.json) loaded into fastjson objects, plus the sessions and the
// SMS codes handed out. Reads build views of it for one user; writes change it in place, so later reads show them.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    /** Seconds a token lives (the app adds them to the current time). */
    static final long TOKEN_LIFETIME = 7 * 24 * 3600;

    /** User fields the server keeps to itself. */
    private static final Set<String> PRIVATE = new HashSet<>(Arrays.asList(
            "unionid", "openid", "joined", "subscribed_alarms", "tag_filters", "device_token", "award_log",
            "voted_posts", "collected_posts"));

    final JSONObject root;
    /** The stand-in's address (what {{base}} in the seed becomes). */
    final String baseUrl;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 20001;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        File dir = seedDir();
        root = JSON.parseObject(expand(read(new File(dir, "seed.json")), baseUrl), Feature.OrderedField);
        // each job's own seed file, stubs/server/seed-<area>.json, adds its lists and keys to the seed
        File[] more = dir.listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"));
        Arrays.sort(more);
        for (File f : more) {
            merge(root, JSON.parseObject(expand(read(f), baseUrl), Feature.OrderedField));
        }
    }

    /** Lists of the part join the lists of that name, objects merge key by key, anything else is put as it is. */
    private static void merge(JSONObject into, JSONObject part) {
        for (Map.Entry<String, Object> e : part.entrySet()) {
            if (e.getValue() instanceof JSONArray && into.get(e.getKey()) instanceof JSONArray) {
                into.getJSONArray(e.getKey()).addAll((JSONArray) e.getValue());
            } else if (e.getValue() instanceof JSONObject && into.get(e.getKey()) instanceof JSONObject) {
                merge(into.getJSONObject(e.getKey()), (JSONObject) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    /** stubs/server under the working directory (or a parent): seed.json and the seed-<area>.json files. */
    private static File seedDir() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/server/seed.json").isFile()) {
                return new File(dir, "stubs/server");
            }
        }
        throw new IllegalStateException("seed.json not found (stubs/server/seed.json)");
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    /** {{base}} -> the stand-in's address; {{date+N}} / {{time+N}} -> N days from today. */
    private static String expand(String text, String baseUrl) {
        text = text.replace("{{base}}", baseUrl);
        Matcher m = Pattern.compile("\\{\\{(date|time)([+-]\\d+)}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String day = day(Integer.parseInt(m.group(2)));
            m.appendReplacement(out, m.group(1).equals("date") ? day : day + " 09:00:00");
        }
        m.appendTail(out);
        return out.toString();
    }

    JSONArray list(String name) {
        return root.getJSONArray(name);
    }

    JSONObject find(String listName, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Object o : list(listName)) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    /** The rows of the list whose user_id is the user's, in their order. */
    JSONArray rows(String listName, String userId) {
        JSONArray out = new JSONArray();
        for (Object o : list(listName)) {
            if (userId.equals(((JSONObject) o).getString("user_id"))) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- users and sessions

    JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", "id", id);
    }

    JSONObject userByWechat(String unionid, String openid) {
        JSONObject user = find("users", "unionid", unionid);
        return user != null ? user : find("users", "openid", openid);
    }

    JSONObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    /** A new user, as WeChat describes them; the other fields start empty. */
    JSONObject createUser(String nickname, String avatar, String sex, String unionid, String openid) {
        JSONObject u = new JSONObject(true);
        u.put("id", String.valueOf(nextUserId++));
        u.put("username", "");
        u.put("nickname", nickname);
        u.put("school_id", "");
        u.put("school_name", "");
        u.put("admin", 0);
        u.put("titles", "");
        u.put("avatar", avatar);
        u.put("mobile", "");
        u.put("sex", sex);
        u.put("mobile_checked", 0);
        u.put("email_checked", 0);
        u.put("has_password", 0);
        u.put("email", "");
        u.put("wechat_binded", 1);
        u.put("wechat_nickname", nickname);
        u.put("qq_binded", 0);
        u.put("qq_nickname", "");
        u.put("confirm_name", 0);
        u.put("security_level", "低");
        u.put("timeline_on", "1");
        u.put("correct_info", JSON.parseObject("{\"is_corrected\":\"0\",\"term_id\":\"2\",\"term_start\":\"\",\"term_end\":\"\",\"current_week\":\"\"}"));
        u.put("credits", 0);
        u.put("co_author_lists", new JSONArray());
        u.put("is_create_course", 0);
        u.put("is_activated", 1);
        u.put("invite_code", "I" + u.getString("id"));
        u.put("invite_info", JSON.parseObject("{\"nickname\":\"\",\"avatar\":\"\",\"invite_code\":\"\",\"is_finished\":1,\"user_id\":\"\"}"));
        u.put("lotterycards", 0);
        u.put("coins", 0);
        u.put("bills", 0);
        u.put("bills_total", 0);
        u.put("bills_withdraw", 0);
        u.put("subscribe", JSON.parseObject("{\"subject\":\"\",\"conference\":\"\",\"competition\":\"\"}"));
        u.put("alarm_subscribe", JSON.parseObject("{\"subject_alarm_subscribe_count\":0,\"course_alarm_subscribe_count\":0,"
                + "\"conference_alarm_subscribe_count\":0,\"competition_alarm_subscribe_count\":0}"));
        u.put("unionid", unionid);
        u.put("openid", openid);
        u.put("joined", JSON.parseObject("{\"subject\":[],\"conference\":[],\"competition\":[]}"));
        u.put("subscribed_alarms", new JSONArray());
        u.put("tag_filters", JSON.parseObject("{\"subject\":[],\"conference\":[],\"competition\":[]}"));
        list("users").add(u);
        return u;
    }

    /** A new session for the user: {token, refresh_token}. */
    JSONObject newSession(JSONObject user) {
        JSONObject s = new JSONObject(true);
        s.put("token", "tk-" + UUID.randomUUID());
        s.put("refresh_token", "rt-" + UUID.randomUUID());
        tokens.put(s.getString("token"), user.getString("id"));
        refreshTokens.put(s.getString("refresh_token"), user.getString("id"));
        return s;
    }

    /** Trades a refresh token for a new session; null when it is unknown. */
    JSONObject refreshSession(String refreshToken, String oldToken) {
        String id = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (id == null) {
            return null;
        }
        if (oldToken != null) {
            tokens.remove(oldToken);
        }
        return newSession(find("users", "id", id));
    }

    void endSession(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** The user as the app's Member sees it (without the server's own fields). */
    JSONObject publicUser(JSONObject user) {
        JSONObject view = new JSONObject(true);
        for (Map.Entry<String, Object> e : user.entrySet()) {
            if (!PRIVATE.contains(e.getKey())) {
                view.put(e.getKey(), e.getValue());
            }
        }
        return view;
    }

    // ---------------------------------------------------------------- SMS codes

    String newSmsCode(String mobile) {
        String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True, and the code is used up, when it is the one last sent to this mobile. */
    boolean useSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- activities (subject, conference, competition)

    /** Ids the user joined, of one kind ("subject", "conference", "competition"). */
    static JSONArray joined(JSONObject user, String kind) {
        return user == null ? new JSONArray() : user.getJSONObject("joined").getJSONArray(kind);
    }

    /** An activity as the given user (or nobody) sees it: joined state, who joined, alarm switches. */
    JSONObject activityView(String kind, JSONObject item, JSONObject user) {
        JSONObject view = (JSONObject) item.clone();
        String id = item.getString("id");
        JSONArray avatars = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (joined(u, kind).contains(id)) {
                avatars.add(u.getString("avatar"));
            }
        }
        boolean isJoined = joined(user, kind).contains(id);
        view.put("is_joined", isJoined ? 1 : 0);
        view.put("joined_peoples_count", avatars.size());
        view.put("joined_peoples", avatars);
        String status = kind + "_status";
        if (isJoined && item.getIntValue(status) <= 1) {
            view.put(status, 0);
        }
        JSONArray subscribed = user == null ? new JSONArray() : user.getJSONArray("subscribed_alarms");
        JSONArray alarms = new JSONArray();
        int on = 0;
        for (Object o : item.getJSONArray("alarm")) {
            JSONObject a = (JSONObject) ((JSONObject) o).clone();
            int s = subscribed.contains(a.getString("id")) ? 1 : 0;
            a.put("is_subscribed", s);
            on += s;
            alarms.add(a);
        }
        view.put("alarm", alarms);
        view.put("alarm_num", on);
        return view;
    }

    /** True when the user's id list of that name holds the id. */
    static boolean has(JSONObject user, String listName, String id) {
        return user != null && user.getJSONArray(listName) != null && user.getJSONArray(listName).contains(id);
    }

    /** A post with the user's own vote and collect state. */
    JSONObject postView(JSONObject post, JSONObject user) {
        JSONObject view = (JSONObject) post.clone();
        JSONObject author = (JSONObject) post.getJSONObject("author").clone();
        author.put("schoolName", author.getString("school_name"));
        view.put("author", author);
        view.put("voted", has(user, "voted_posts", post.getString("id")) ? "1" : "0");
        view.put("is_collected", has(user, "collected_posts", post.getString("id")) ? "1" : "0");
        return view;
    }

    // ---------------------------------------------------------------- days and punch-ins ("punchins")

    /** The day offset days from today, yyyy-MM-dd. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The user's punch-in on the date (yyyy-MM-dd), or null. */
    JSONObject punchOn(String userId, String date) {
        for (Object o : list("punchins")) {
            JSONObject p = (JSONObject) o;
            if (userId.equals(p.getString("user_id")) && date.equals(p.getString("date"))) {
                return p;
            }
        }
        return null;
    }

    /** The user's punch-ins on the days in a row that end lastDay days from today, oldest first. */
    List<JSONObject> streak(String userId, int lastDay) {
        List<JSONObject> streak = new ArrayList<>();
        for (int i = lastDay; ; i--) {
            JSONObject p = punchOn(userId, day(i));
            if (p == null) {
                return streak;
            }
            streak.add(0, p);
        }
    }
}
