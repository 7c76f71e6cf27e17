// Paths of the hall, tag filter, push subscriptions and work site jobs, registered from ApiServer.routes().
// The hall lists follow the user's tag filter (user.tag_filters.<kind>: tag ids; empty means every tag). The push
// subscriptions are kept per kind in user.push_subscribe.<kind> {tags, province_subscribe, city_subscribe,
// school_subscribe}, and user.subscribe.<kind> describes them (empty: nothing subscribed). The work site is the
// user's school_id / school_name, a department of the seed's cities.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class HallRoutes {

    private HallRoutes() {
    }

    static void register(ApiServer server, Store store) {
        for (int i = 0; i < ApiServer.KINDS.length; i++) {
            final String kind = ApiServer.KINDS[i];
            final String name = ApiServer.NAMES[i];
            server.on(kind + "/lists", c -> hall(store, kind, c.user()));                         // SUBJECTS_URL, CONFERENCES_URL, COMPETITIONS_URL
            server.on(kind + "/group_tags", c -> groupTags(store, kind, c.requireUser()));        // *_GROUP_TAGS_URL
            server.on(kind + "/subscribe_tags", c -> saveFilter(store, kind, name, c));           // *_SUBSCRIBE_TAGS_URL
            server.on(kind + "/group_new_tags", c -> pushSettings(store, kind, c.requireUser())); // *_GROUP_NEW_TAGS_URL
            server.on(kind + "/subscribe_new_tags", c -> savePush(store, kind, c));               // *_SUBSCRIBE_NEW_TAGS_URL
        }
        server.on("department/city_departments", c -> departments(store, c.param("city"), null));       // CITY_DEPARTMENTS_URL
        server.on("department/search", c -> departments(store, null, c.param("keywords").trim()));      // SEARCH_DEPARTMENTS_URL
        server.on("user/update_department", c -> updateDepartment(store, c));                          // UPDATE_DEPARTMENT_URL
    }

    // ---------------------------------------------------------------- hall

    /** The kind's items the user's tag filter lets through: {subjects|conferences|competitions, ...}. */
    private static Object hall(Store store, String kind, JSONObject user) {
        JSONArray filter = filter(user, kind);
        JSONArray items = new JSONArray();
        int open = 0;
        for (Object o : store.list(kind + "s")) {
            JSONObject item = (JSONObject) o;
            if (!filter.isEmpty() && !intersects(filter, item.getJSONArray("tags"))) {
                continue;
            }
            items.add(store.activityView(kind, item, user));
            open += item.getIntValue("is_end") == 0 ? 1 : 0;
        }
        JSONObject d = new JSONObject(true);
        d.put("is_activated", user == null ? 1 : user.getIntValue("is_activated"));
        d.put("all_notice_count", open);
        d.put(kind + "s", items);
        return d;
    }

    /** The tag ids the user filters the kind by; empty when nobody is signed in or nothing is chosen. */
    private static JSONArray filter(JSONObject user, String kind) {
        JSONObject filters = user == null ? null : user.getJSONObject("tag_filters");
        JSONArray ids = filters == null ? null : filters.getJSONArray(kind);
        return ids == null ? new JSONArray() : ids;
    }

    private static boolean intersects(JSONArray ids, JSONArray tags) {
        for (Object t : tags == null ? new JSONArray() : tags) {
            if (ids.contains(((Number) t).intValue())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- tag filter

    /** {groups:[{label, tags:[{id, name, full_name, subscribed}]}]}; with no filter saved every tag counts as chosen. */
    private static Object groupTags(Store store, String kind, JSONObject user) {
        JSONArray filter = filter(user, kind);
        JSONArray groups = new JSONArray();
        for (Object g : store.root.getJSONObject("tags").getJSONArray(kind)) {
            groups.add(group((JSONObject) g, id -> filter.isEmpty() || filter.contains(id)));
        }
        JSONObject d = new JSONObject(true);
        d.put("groups", groups);
        return d;
    }

    private static JSONObject group(JSONObject seed, java.util.function.IntPredicate subscribed) {
        JSONObject group = new JSONObject(true);
        group.put("label", seed.getString("label"));
        JSONArray tags = new JSONArray();
        for (Object t : seed.getJSONArray("tags")) {
            JSONObject tag = (JSONObject) ((JSONObject) t).clone();
            tag.put("subscribed", subscribed.test(tag.getIntValue("id")) ? 1 : 0);
            tags.add(tag);
        }
        group.put("tags", tags);
        return group;
    }

    /** tags = JSON int array of the kind's tag ids; at least one. */
    private static Object saveFilter(Store store, String kind, String name, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONArray ids = tagIds(store, kind, c.param("tags"));
        if (ids.isEmpty()) {
            throw new ApiServer.ApiError(0, "至少需要选择一个" + name + "来源分类", null);
        }
        JSONObject filters = user.getJSONObject("tag_filters");
        if (filters == null) {
            filters = new JSONObject(true);
            user.put("tag_filters", filters);
        }
        filters.put(kind, ids);
        return null;
    }

    /** The known tag ids of the kind named in the JSON array text, in their order; unknown ids are dropped. */
    private static JSONArray tagIds(Store store, String kind, String json) {
        JSONArray asked;
        try {
            asked = json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        } catch (JSONException e) {
            throw new ApiServer.ApiError(0, "标签格式错误", null);
        }
        List<Integer> known = new ArrayList<>();
        for (Object g : store.root.getJSONObject("tags").getJSONArray(kind)) {
            for (Object t : ((JSONObject) g).getJSONArray("tags")) {
                known.add(((JSONObject) t).getIntValue("id"));
            }
        }
        JSONArray ids = new JSONArray();
        for (Object o : asked == null ? new JSONArray() : asked) {
            int id = o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString());
            if (known.contains(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- push subscriptions

    /** The kind's saved push settings of the user, or all off. */
    private static JSONObject saved(JSONObject user, String kind) {
        JSONObject all = user.getJSONObject("push_subscribe");
        JSONObject s = all == null ? null : all.getJSONObject(kind);
        if (s == null) {
            s = new JSONObject(true);
            s.put("tags", new JSONArray());
            s.put("province_subscribe", 0);
            s.put("city_subscribe", 0);
            s.put("school_subscribe", 0);
        }
        return s;
    }

    /** {groups:{label, tags}, province, city, province_subscribe, city_subscribe, school_subscribe}. */
    private static Object pushSettings(Store store, String kind, JSONObject user) {
        JSONObject s = saved(user, kind);
        JSONArray chosen = s.getJSONArray("tags");
        JSONObject seedGroup = store.root.getJSONObject("tags").getJSONArray(kind).getJSONObject(0);
        String[] place = place(store, user);
        JSONObject d = new JSONObject(true);
        d.put("groups", group(seedGroup, chosen::contains));
        d.put("province", place[0]);
        d.put("province_subscribe", s.getIntValue("province_subscribe"));
        d.put("city", place[1]);
        d.put("city_subscribe", s.getIntValue("city_subscribe"));
        d.put("school_subscribe", s.getIntValue("school_subscribe"));
        return d;
    }

    /** Province and city of the user's work site, from the seed's cities ("" when it has none). */
    private static String[] place(Store store, JSONObject user) {
        for (Object o : store.list("cities")) {
            JSONObject city = (JSONObject) o;
            for (Object d : city.getJSONArray("departments")) {
                JSONObject dep = (JSONObject) d;
                if (dep.getString("id").equals(user.getString("school_id"))
                        || dep.getString("name").equals(user.getString("school_name"))) {
                    return new String[]{city.getString("province"), city.getString("city")};
                }
            }
        }
        return new String[]{"", ""};
    }

    /** tags, province_subscribe, city_subscribe and (when sent) school_subscribe: kept, and user.subscribe.<kind> retold. */
    private static Object savePush(Store store, String kind, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONArray ids = tagIds(store, kind, c.param("tags"));
        JSONObject s = new JSONObject(true);
        s.put("tags", ids);
        s.put("province_subscribe", "1".equals(c.param("province_subscribe")) ? 1 : 0);
        s.put("city_subscribe", "1".equals(c.param("city_subscribe")) ? 1 : 0);
        s.put("school_subscribe", "1".equals(c.param("school_subscribe")) ? 1 : 0);
        JSONObject all = user.getJSONObject("push_subscribe");
        if (all == null) {
            all = new JSONObject(true);
            user.put("push_subscribe", all);
        }
        all.put(kind, s);

        List<String> parts = new ArrayList<>();
        JSONObject seedGroup = store.root.getJSONObject("tags").getJSONArray(kind).getJSONObject(0);
        for (Object t : seedGroup.getJSONArray("tags")) {
            if (ids.contains(((JSONObject) t).getIntValue("id"))) {
                parts.add(((JSONObject) t).getString("name"));
            }
        }
        String[] place = place(store, user);
        if (s.getIntValue("province_subscribe") == 1 && !place[0].isEmpty()) {
            parts.add(place[0]);
        }
        if (s.getIntValue("city_subscribe") == 1 && !place[1].isEmpty()) {
            parts.add(place[1]);
        }
        if (s.getIntValue("school_subscribe") == 1 && !user.getString("school_name").isEmpty()) {
            parts.add(user.getString("school_name"));
        }
        JSONObject subscribe = user.getJSONObject("subscribe");
        if (subscribe == null) {
            subscribe = new JSONObject(true);
            user.put("subscribe", subscribe);
        }
        subscribe.put(kind, String.join("、", parts));
        return null;
    }

    // ---------------------------------------------------------------- work site

    /** [{id, name}]: the departments of the city, or those whose name holds the keywords. */
    private static Object departments(Store store, String city, String keywords) {
        JSONArray out = new JSONArray();
        for (Object o : store.list("cities")) {
            JSONObject c = (JSONObject) o;
            if (city != null && !city.equals(c.getString("city"))) {
                continue;
            }
            for (Object d : c.getJSONArray("departments")) {
                JSONObject dep = (JSONObject) d;
                if (keywords == null || (!keywords.isEmpty() && dep.getString("name").contains(keywords))) {
                    out.add(dep.clone());
                }
            }
        }
        return out;
    }

    /** department = the chosen department's name: it becomes the user's work site. */
    private static Object updateDepartment(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        String name = c.param("department").trim();
        JSONObject found = null;
        for (Object o : store.list("cities")) {
            for (Object d : ((JSONObject) o).getJSONArray("departments")) {
                if (name.equals(((JSONObject) d).getString("name"))) {
                    found = (JSONObject) d;
                }
            }
        }
        if (found == null) {
            throw new ApiServer.ApiError(0, "单位不存在", null);
        }
        user.put("school_id", found.getString("id"));
        user.put("school_name", found.getString("name"));
        return null;
    }
}
