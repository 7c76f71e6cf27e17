// Paths of the home feed and search jobs, registered from ApiServer.routes().
// Punch-ins live in the store's list "punchins": {user_id, date (yyyy-MM-dd), award_credits, is_fill_gap}; a path that
// punches in adds one there, and ACTIVE_DETAIL_URL reads the streak from it.
// Search clicks (SUBMIT_SEARCH_HISTORY_URL) are kept in the list "search_history": {user_id, keywords, type, object_id}.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class HomeSearchRoutes {

    private HomeSearchRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("active/detail", c -> punchDetail(store, c.requireUser()));             // ACTIVE_DETAIL_URL
        server.on("topic/random_lists", c -> randomTopics(store));                        // RANDOM_TOPIC_URL
        server.on("search/hot_keywords", c -> keywords(store.root.getJSONObject("home").getJSONArray("hot_keywords"))); // HOT_SEARCH_URL
        server.on("search/relation_keywords", c -> keywords(relations(store, c.param("keyword").trim())));              // RELATION_SEARCH_URL
        server.on("search/index", c -> searchIndex(store, c.param("keyword").trim(), c.user()));                       // INDEX_SEARCH_URL
        server.on("search/subjects", c -> kindSearch(store, "subject", c.param("keyword").trim(), c.user()));          // SUBJECT_NEW_SEARCH_URL
        server.on("search/conferences", c -> kindSearch(store, "conference", c.param("keyword").trim(), c.user()));    // CONFERENCE_SEARCH_URL
        server.on("search/competitions", c -> kindSearch(store, "competition", c.param("keyword").trim(), c.user()));  // COMPETITION_SEARCH_URL
        server.on("search/posts", c -> {                                                                               // POST_SEARCH_URL
            JSONObject d = new JSONObject(true);
            d.put("posts", posts(store, c.param("keyword").trim(), c.user()));
            return d;
        });
        server.on("search/submit_history", c -> {                                                                      // SUBMIT_SEARCH_HISTORY_URL
            JSONObject user = c.user();
            JSONObject entry = new JSONObject(true);
            entry.put("user_id", user == null ? "" : user.getString("id"));
            entry.put("keywords", c.param("keywords"));
            entry.put("type", c.param("type"));
            entry.put("object_id", c.param("object_id"));
            store.list("search_history").add(entry);
            return null;
        });
    }

    /** A copy of the search clicks the stand-in recorded, oldest first. */
    public static JSONArray searchHistory() {
        return (JSONArray) ApiServer.copyOf(s -> s.list("search_history"));
    }

    // ---------------------------------------------------------------- punch-in and topics

    /** The user's punch-ins (streak up to today, the current 7-day round, this month) and the day's missions. */
    private static Object punchDetail(Store store, JSONObject user) {
        String userId = user.getString("id");
        JSONObject today = store.punchOn(userId, Store.day(0));
        // the streak runs back from today, or from yesterday while today is still open
        List<JSONObject> streak = store.streak(userId, today == null ? -1 : 0);
        int week = streak.isEmpty() ? 0 : (streak.size() - 1) % 7 + 1;
        if (today == null && week == 7) {
            week = 0;   // a finished round starts again today
        }
        JSONArray weekly = new JSONArray();
        for (JSONObject p : streak.subList(streak.size() - week, streak.size())) {
            JSONObject w = new JSONObject(true);
            w.put("award_credits", p.getIntValue("award_credits"));
            w.put("is_fill_gap", p.getIntValue("is_fill_gap"));
            weekly.add(w);
        }
        String month = Store.day(0).substring(0, 7);
        JSONArray monthly = new JSONArray();
        for (Object o : store.list("punchins")) {
            JSONObject p = (JSONObject) o;
            if (userId.equals(p.getString("user_id")) && p.getString("date").startsWith(month)) {
                JSONObject m = new JSONObject(true);
                m.put("date", p.getString("date"));
                m.put("is_fill_gap", p.getIntValue("is_fill_gap"));
                monthly.add(m);
            }
        }
        JSONObject lists = new JSONObject(true);
        if (today == null) {
            lists.put("today_punchins", null);
        } else {
            JSONObject t = new JSONObject(true);
            t.put("award_credits", today.getIntValue("award_credits"));
            lists.put("today_punchins", t);
        }
        lists.put("total_keep_punchin_days", streak.size());
        lists.put("week_keep_punchin_days", week);
        lists.put("weekly_punchins", weekly);
        lists.put("monthly_punchins", monthly);
        JSONObject d = new JSONObject(true);
        d.put("punchin_lists", lists);
        d.put("active_lists", missions(user, today != null));
        return d;
    }

    /**
     * The day's missions, in the punch screen's order (top, left, right, bottom): a profile with its real name and work
     * site, punch in, read a post (POST_VIEW_URL), and share anything (reported through UPDATE_USER_AWARDS_URL).
     */
    private static JSONArray missions(JSONObject user, boolean punched) {
        String stamp = Store.day(0).replace("-", "");
        boolean shared = false;
        JSONArray log = user.getJSONArray("award_log");
        for (Object o : log == null ? new JSONArray() : log) {
            String k = (String) o;
            shared |= k.startsWith("xst_share_") && k.endsWith("|" + stamp);
        }
        JSONArray out = new JSONArray();
        out.add(mission("profile", "完善资料", 20,
                user.getIntValue("confirm_name") == 1 && !user.getString("school_name").isEmpty()));
        out.add(mission("punch_in", "每日签到", 5, punched));
        out.add(mission("read", "阅读资讯", 10, Store.day(0).equals(user.getString("read_day"))));
        out.add(mission("share", "分享好友", 5, shared));
        return out;
    }

    private static JSONObject mission(String key, String title, int credits, boolean done) {
        JSONObject m = new JSONObject(true);
        m.put("key", key);
        m.put("title", title);
        m.put("credits", credits);
        m.put("completed", done ? 1 : 0);
        return m;
    }

    /** Up to three topics in a random order. */
    private static Object randomTopics(Store store) {
        List<Object> topics = new ArrayList<>(store.list("topics"));
        Collections.shuffle(topics);
        JSONArray out = new JSONArray();
        for (Object o : topics.subList(0, Math.min(3, topics.size()))) {
            out.add(InfoTopicRoutes.topicCard((JSONObject) o));
        }
        return out;
    }

    // ---------------------------------------------------------------- search

    private static JSONObject keywords(java.util.Collection<?> words) {
        JSONObject d = new JSONObject(true);
        d.put("keywords_lists", new JSONArray(new ArrayList<>(words)));
        return d;
    }

    /** True when the keyword (not empty) is in the item's title or description, case ignored. */
    private static boolean matches(JSONObject item, String keyword) {
        if (keyword.isEmpty()) {
            return false;
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"title", "desc"}) {
            String v = item.getString(field);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** Hot words and titles holding the keyword, at most ten. */
    private static Set<String> relations(Store store, String keyword) {
        Set<String> out = new LinkedHashSet<>();
        if (keyword.isEmpty()) {
            return out;
        }
        for (Object w : store.root.getJSONObject("home").getJSONArray("hot_keywords")) {
            if (((String) w).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                out.add((String) w);
            }
        }
        for (String list : new String[]{"subjects", "conferences", "competitions", "posts"}) {
            for (Object o : store.list(list)) {
                JSONObject item = (JSONObject) o;
                String title = item.getString("title");
                if (out.size() < 10 && title != null && title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    out.add(title);
                }
            }
        }
        return out;
    }

    /** The matching activities of a kind as the result rows read them; status "1" marks an ended one. */
    private static List<JSONObject> found(Store store, String kind, String keyword, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.list(kind + "s")) {
            JSONObject item = (JSONObject) o;
            if (matches(item, keyword)) {
                JSONObject v = store.activityView(kind, item, user);
                v.put("status", item.getIntValue("is_end") == 1 ? "1" : "0");
                out.add(v);
            }
        }
        return out;
    }

    private static JSONArray posts(Store store, String keyword, JSONObject user) {
        JSONArray out = new JSONArray();
        for (Object o : store.list("posts")) {
            if (matches((JSONObject) o, keyword)) {
                out.add(store.postView((JSONObject) o, user));
            }
        }
        return out;
    }

    /** {subjects|conferences|competitions: {going: [...], end: [...]}} */
    private static Object kindSearch(Store store, String kind, String keyword, JSONObject user) {
        JSONArray going = new JSONArray();
        JSONArray end = new JSONArray();
        for (JSONObject v : found(store, kind, keyword, user)) {
            ("1".equals(v.getString("status")) ? end : going).add(v);
        }
        JSONObject group = new JSONObject(true);
        group.put("going", going);
        group.put("end", end);
        JSONObject d = new JSONObject(true);
        d.put(kind + "s", group);
        return d;
    }

    /** The "all" tab: each kind and the posts as {count, lists}, open activities first. */
    private static Object searchIndex(Store store, String keyword, JSONObject user) {
        JSONObject d = new JSONObject(true);
        for (String kind : ApiServer.KINDS) {
            List<JSONObject> rows = found(store, kind, keyword, user);
            rows.sort((a, b) -> a.getString("status").compareTo(b.getString("status")));
            d.put(kind, section(new JSONArray(new ArrayList<>(rows))));
        }
        d.put("post", section(posts(store, keyword, user)));
        return d;
    }

    private static JSONObject section(JSONArray lists) {
        JSONObject s = new JSONObject(true);
        s.put("count", lists.size());
        s.put("lists", lists);
        return s;
    }
}
