// Paths of the info tab, articles, topics, favorites and admin jobs, registered from ApiServer.routes().
// Seed: stubs/server/seed-info.json (its users 10901 and 10902 (admin), posts, the review queue, sensitive words).
// Kept per user: voted_posts, collected_posts, upvoted_topics, collected_topics, collect_times ("post:1" -> time),
// read_day (the last day a post was viewed).
package com.nortator.xst.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class InfoTopicRoutes {

    /** Posts on a page of POST_LISTS_URL. */
    static final int PAGE_SIZE = 5;
    /** Entries on a page of URL_USER_COLLECTIONS. */
    static final int COLLECTION_PAGE_SIZE = 10;

    private static int nextId = 1;

    private InfoTopicRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("post/lists", c -> postLists(store, c));                                     // POST_LISTS_URL
        server.on("post/detail", c -> store.postView(post(store, c.param("id")), c.user()));    // POST_DETAIL_URL
        server.on("post/view", c -> {                                                           // POST_VIEW_URL
            JSONObject post = post(store, c.param("id"));
            post.put("read_count", String.valueOf(post.getIntValue("read_count") + 1));
            if (c.user() != null) {
                c.user().put("read_day", Store.day(0));
            }
            return null;
        });
        server.on("post/recommend_lists", c -> recommend(store, c));                            // POST_RECOMMEND_LISTS_URL
        server.on("post/vote", c -> vote(store, c));                                            // POST_VOTE_URL
        server.on("post/collect", c -> collect(store, c, "post", c.param("post_id"), true));    // POST_COLLECT_URL
        server.on("post/cancel_collect", c -> collect(store, c, "post", c.param("post_id"), false)); // CANCEL_POST_COLLECT_URL
        server.on("post/get_prize", c -> readPrize(store, c));                                  // GET_POST_PRIZE_URL
        server.on("post/receive_prize", c -> receivePrize(store, c));                           // RECEIVE_POST_PRIZE_URL
        server.on("post/check_content_invalid", c -> checkContent(store, c));                   // CHECK_CONTENT_INVALID_URL
        server.on("topic/latest", c -> topicCard(store.find("topics", "id",                    // TOPIC_NEW_URL
                store.root.getJSONObject("home").getString("latest_topic_id"))));
        server.on("topic/lists", c -> {                                                         // TOPIC_LISTS_URL
            JSONArray topics = new JSONArray();
            for (Object o : store.list("topics")) {
                topics.add(topicCard((JSONObject) o));
            }
            JSONObject d = new JSONObject(true);
            d.put("data", topics);
            return d;
        });
        server.on("topic/info", c -> topicInfo(store, c));                                      // TOPIC_INFO_URL
        server.on("topic/view", c -> {                                                          // TOPIC_VIEW_URL
            JSONObject topic = topic(store, c.param("id"));
            topic.put("view_count", topic.getIntValue("view_count") + 1);
            return null;
        });
        server.on("topic/upvote", c -> upvoteTopic(store, c, true));                            // TOPIC_UPVOTE_URL
        server.on("topic/cancel_upvote", c -> upvoteTopic(store, c, false));                    // CANCEL_TOPIC_UPVOTE_URL
        server.on("topic/collect", c -> collect(store, c, "topic", c.param("id"), true));       // TOPIC_COLLECT_URL
        server.on("topic/cancel_collect", c -> collect(store, c, "topic", c.param("id"), false)); // CANCEL_TOPIC_COLLECT_URL
        server.on("topic/get_comment_prize", c -> commentPrize(store, c));                      // GET_TOPIC_COMMENT_PRIZE_URL
        server.on("topic/receive_comment_prize", c -> receivePrize(store, c));                  // RECEIVE_POST_COMMENT_PRIZE_URL
        server.on("user/collections", c -> collections(store, c));                              // URL_USER_COLLECTIONS
        server.on("admin/info_categories", c -> {                                               // ADMIN_INFO_CATEGORIES
            admin(c);
            return store.list("categories");
        });
        server.on("admin/info_thumbnail", c -> {                                                // ADMIN_INFO_THUMBNAIL
            admin(c);
            JSONObject d = new JSONObject(true);
            d.put("thumbnail_url", store.baseUrl + "/img/thumbnail-" + nextId++ + ".png");
            return d;
        });
        server.on("admin/info_detail", c -> {                                                   // INFO_DETAIL
            admin(c);
            return store.postView(post(store, c.param("id")), c.user());
        });
        server.on("admin/info_update", c -> {                                                   // ADMIN_INFO_UPDATE
            admin(c);
            recategorise(store, post(store, c.param("id")), c);
            return null;
        });
        server.on("admin/info_delete", c -> {                                                   // ADMIN_INFO_DELETE
            admin(c);
            store.list("posts").remove(post(store, c.param("id")));
            return null;
        });
        server.on("admin/review_detail", c -> {                                                 // ADMIN_REVIEW_DETAIL
            admin(c);
            return store.postView(queued(store, c.param("id")), c.user());
        });
        server.on("admin/review_pass", c -> {                                                   // ADMIN_REVIEW_PASS
            admin(c);
            JSONObject post = queued(store, c.param("id"));
            recategorise(store, post, c);
            post.put("title", post.getString("title").replaceFirst("^待审：", ""));
            store.list("review_posts").remove(post);
            post.put("created", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            store.list("posts").add(0, post);
            return null;
        });
        server.on("admin/review_ignore", c -> {                                                 // ADMIN_REVIEW_IGNORE
            admin(c);
            store.list("review_posts").remove(queued(store, c.param("id")));
            return null;
        });
    }

    /** A copy of the stored post with this id (in the list or the review queue), or null. */
    public static JSONObject storedPost(String id) {
        return (JSONObject) ApiServer.copyOf(s -> {
            JSONObject p = s.find("posts", "id", id);
            return p != null ? p : s.find("review_posts", "id", id);
        });
    }

    /** A copy of the stored topic with this id, or null. */
    public static JSONObject storedTopic(String id) {
        return ApiServer.stored("topics", "id", id);
    }

    // ---------------------------------------------------------------- posts

    private static JSONObject post(Store store, String id) {
        JSONObject post = store.find("posts", "id", id);
        if (post == null) {
            throw new ApiServer.ApiError(-1, "资讯不存在或已删除", new JSONObject());
        }
        return post;
    }

    private static JSONObject queued(Store store, String id) {
        JSONObject post = store.find("review_posts", "id", id);
        if (post == null) {
            throw new ApiServer.ApiError(-1, "该资讯已审核", new JSONObject());
        }
        return post;
    }

    /**
     * category_id "0": every post; "-1": the review queue (admins only); else the posts of that top category.
     * Newest first, PAGE_SIZE a page; page 1 also carries latest_posts (none here: the newest are on the page).
     */
    private static Object postLists(Store store, ApiServer.Call c) {
        String category = c.param("category_id");
        JSONObject user = c.user();
        List<JSONObject> all = new ArrayList<>();
        if ("-1".equals(category)) {
            admin(c);
            for (Object o : store.list("review_posts")) {
                all.add((JSONObject) o);
            }
        } else {
            for (Object o : store.list("posts")) {
                JSONObject p = (JSONObject) o;
                if ("0".equals(category) || category.isEmpty() || category.equals(p.getString("cate_parent_id"))
                        || "0".equals(p.getString("cate_parent_id")) && category.equals(p.getString("cate_id"))) {
                    all.add(p);
                }
            }
            all.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
        }
        JSONArray page = new JSONArray();
        for (Object p : ApiServer.slice(all, c.page(), PAGE_SIZE)) {
            page.add(store.postView((JSONObject) p, user));
        }
        JSONObject lists = new JSONObject(true);
        lists.put("current_page", c.page());
        lists.put("total", all.size());
        lists.put("data", page);
        JSONObject d = new JSONObject(true);
        d.put("latest_posts", new JSONArray());
        d.put("post_lists", lists);
        return d;
    }

    /** Up to num other posts, of the same top category first; without a post_id, the latest posts. */
    private static Object recommend(Store store, ApiServer.Call c) {
        JSONObject post = c.param("post_id").isEmpty() ? null : post(store, c.param("post_id"));
        int num = c.param("num").isEmpty() ? 3 : Integer.parseInt(c.param("num"));
        List<JSONObject> same = new ArrayList<>();
        List<JSONObject> other = new ArrayList<>();
        for (Object o : store.list("posts")) {
            JSONObject p = (JSONObject) o;
            if (post == null) {
                other.add(p);
            } else if (p != post) {
                (post.getString("cate_parent_id").equals(p.getString("cate_parent_id")) ? same : other).add(p);
            }
        }
        if (post == null) {
            other.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
        }
        same.addAll(other);
        JSONArray out = new JSONArray();
        for (int i = 0; i < same.size() && i < num; i++) {
            out.add(store.postView(same.get(i), c.user()));
        }
        return out;
    }

    /** action 1 likes, -1 takes the like back; a second like of the same post changes nothing. */
    private static Object vote(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject post = post(store, c.param("id"));
        JSONArray voted = ids(user, "voted_posts");
        boolean like = "1".equals(c.param("action"));
        if (like != voted.contains(post.getString("id"))) {
            if (like) {
                voted.add(post.getString("id"));
            } else {
                voted.remove(post.getString("id"));
            }
            post.put("upvote_count", String.valueOf(post.getIntValue("upvote_count") + (like ? 1 : -1)));
        }
        JSONObject d = new JSONObject(true);
        d.put("upvote_count", post.getString("upvote_count"));
        d.put("voted", like ? 1 : 0);
        d.put("vote_type", c.param("vote_type"));
        return d;
    }

    /** Refuses content holding one of the seed's sensitive words. */
    private static Object checkContent(Store store, ApiServer.Call c) {
        c.requireUser();
        String content = c.param("content");
        if (content.trim().isEmpty()) {
            throw new ApiServer.ApiError(0, "发表的内容不能为空", new JSONObject());
        }
        for (Object w : store.list("sensitive_words")) {
            if (content.contains((String) w)) {
                throw new ApiServer.ApiError(0, "内容包含敏感词“" + w + "”，请修改后再发表", new JSONObject());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- prizes

    /**
     * The dice: another post to read, the credits it earns and a red pack, in turn for each user: the n-th roll
     * (from 0) earns 9 credits when n is even, else 1, and a red pack of 0.66 when n is a multiple of 3, else none.
     * The red pack is kept until it is received.
     */
    private static Object readPrize(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        int n = 0;
        for (Object o : prizes(store)) {
            JSONObject p = (JSONObject) o;
            if ("read".equals(p.getString("kind")) && user.getString("id").equals(p.getString("user_id"))) {
                n++;
            }
        }
        JSONArray posts = store.list("posts");
        JSONObject post = posts.getJSONObject(n % posts.size());
        int credits = n % 2 == 0 ? 9 : 1;
        user.put("credits", user.getIntValue("credits") + credits);
        JSONObject d = new JSONObject(true);
        d.put("credits", credits);
        d.put("prize", newPrize(store, user, "read", post.getString("id"), n % 3 == 0 ? 0.66 : 0));
        d.put("post", store.postView(post, user));
        return d;
    }

    /** One red pack for each of the user's own comments, the first time it is asked for. */
    private static Object commentPrize(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject comment = store.find("comments", "id", c.param("topic_comment_id"));
        if (comment == null || !user.getString("id").equals(comment.getString("user_id"))) {
            throw new ApiServer.ApiError(0, "评论不存在", new JSONObject());
        }
        for (Object o : prizes(store)) {
            JSONObject p = (JSONObject) o;
            if ("comment".equals(p.getString("kind")) && comment.getString("id").equals(p.getString("object_id"))) {
                throw new ApiServer.ApiError(0, "该评论已抽过红包", new JSONObject());
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("prize", newPrize(store, user, "comment", comment.getString("id"), 0.88));
        return d;
    }

    private static JSONObject newPrize(Store store, JSONObject user, String kind, String objectId, double amount) {
        JSONObject prize = new JSONObject(true);
        prize.put("id", "pz" + nextId++);
        prize.put("prizes", amount);
        JSONObject kept = (JSONObject) prize.clone();
        kept.put("user_id", user.getString("id"));
        kept.put("kind", kind);
        kept.put("object_id", objectId);
        kept.put("received", 0);
        prizes(store).add(kept);
        return prize;
    }

    private static JSONArray prizes(Store store) {
        if (store.root.getJSONArray("info_prizes") == null) {
            store.root.put("info_prizes", new JSONArray());
        }
        return store.list("info_prizes");
    }

    /** The red pack goes to the user's bills once; a bill line records it. */
    private static Object receivePrize(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject prize = store.find("info_prizes", "id", c.param("prize_id"));
        if (prize == null || !user.getString("id").equals(prize.getString("user_id")) || prize.getDoubleValue("prizes") <= 0) {
            throw new ApiServer.ApiError(0, "红包不存在", new JSONObject());
        }
        if (prize.getIntValue("received") == 1) {
            throw new ApiServer.ApiError(0, "红包已领取", new JSONObject());
        }
        prize.put("received", 1);
        double amount = prize.getDoubleValue("prizes");
        user.put("bills", Math.round((user.getDoubleValue("bills") + amount) * 100) / 100.0);
        user.put("bills_total", Math.round((user.getDoubleValue("bills_total") + amount) * 100) / 100.0);
        store.root.getJSONObject("assets").getJSONArray("bill_details")
                .add(0, MineRoutes.row(user, "comment".equals(prize.getString("kind")) ? "评论红包" : "阅读红包", "action_bills", amount, 1));
        JSONObject d = new JSONObject(true);
        d.put("prizes", amount);
        d.put("bills", user.get("bills"));
        return d;
    }

    // ---------------------------------------------------------------- topics

    private static JSONObject topic(Store store, String id) {
        JSONObject topic = store.find("topics", "id", id);
        if (topic == null) {
            throw new ApiServer.ApiError(0, "话题不存在", new JSONObject());
        }
        return topic;
    }

    static JSONObject topicCard(JSONObject topic) {
        JSONObject card = new JSONObject(true);
        for (String k : new String[]{"id", "title", "cover", "join_count"}) {
            card.put(k, topic.get(k));
        }
        return card;
    }

    private static Object topicInfo(Store store, ApiServer.Call c) {
        JSONObject topic = topic(store, c.param("id"));
        JSONObject user = c.user();
        JSONObject d = (JSONObject) topic.clone();
        d.put("is_upvoted", Store.has(user, "upvoted_topics", topic.getString("id")) ? 1 : 0);
        d.put("is_collected", Store.has(user, "collected_topics", topic.getString("id")) ? "1" : "0");
        return d;
    }

    private static Object upvoteTopic(Store store, ApiServer.Call c, boolean up) {
        JSONObject user = c.requireUser();
        JSONObject topic = topic(store, c.param("id"));
        JSONArray upvoted = ids(user, "upvoted_topics");
        if (up == upvoted.contains(topic.getString("id"))) {
            throw new ApiServer.ApiError(0, up ? "已经点过赞了" : "还没有点赞", new JSONObject());
        }
        if (up) {
            upvoted.add(topic.getString("id"));
        } else {
            upvoted.remove(topic.getString("id"));
        }
        topic.put("upvote_count", topic.getIntValue("upvote_count") + (up ? 1 : -1));
        return null;
    }

    // ---------------------------------------------------------------- favorites

    /** kind "post" or "topic"; collecting twice, or cancelling what is not collected, is refused. */
    private static Object collect(Store store, ApiServer.Call c, String kind, String id, boolean add) {
        JSONObject user = c.requireUser();
        JSONObject item = "post".equals(kind) ? post(store, id) : topic(store, id);
        JSONArray ids = ids(user, "collected_" + kind + "s");
        if (add == ids.contains(item.getString("id"))) {
            throw new ApiServer.ApiError(0, add ? "已经收藏过了" : "还没有收藏", new JSONObject());
        }
        JSONObject times = user.getJSONObject("collect_times");
        if (times == null) {
            times = new JSONObject(true);
            user.put("collect_times", times);
        }
        if (add) {
            ids.add(item.getString("id"));
            times.put(kind + ":" + item.getString("id"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } else {
            ids.remove(item.getString("id"));
            times.remove(kind + ":" + item.getString("id"));
        }
        return null;
    }

    /** The user's collected posts (type 1) and topics (type 2), last collected first. */
    private static Object collections(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        JSONObject times = user.getJSONObject("collect_times") == null ? new JSONObject() : user.getJSONObject("collect_times");
        List<JSONObject> all = new ArrayList<>();
        for (String kind : new String[]{"post", "topic"}) {
            for (Object id : ids(user, "collected_" + kind + "s")) {
                JSONObject item = store.find(kind + "s", "id", (String) id);
                if (item == null) {
                    continue;
                }
                JSONObject e = new JSONObject(true);
                e.put("id", item.getString("id"));
                e.put("type", "post".equals(kind) ? 1 : 2);
                e.put("title", item.getString("title"));
                e.put("thumbnail", "post".equals(kind) ? item.getString("thumbnail_url") : item.getString("cover"));
                String time = times.getString(kind + ":" + id);
                e.put("time", time == null ? "" : time.substring(0, 10));
                e.put("sort", time == null ? "" : time);
                e.put("cate_name", "post".equals(kind) ? categoryName(store, item.getString("cate_id")) : "话题");
                all.add(e);
            }
        }
        all.sort((a, b) -> b.getString("sort").compareTo(a.getString("sort")));
        JSONArray page = ApiServer.slice(all, c.page(), COLLECTION_PAGE_SIZE);
        for (Object e : page) {
            ((JSONObject) e).remove("sort");
        }
        JSONObject lists = new JSONObject(true);
        lists.put("data", page);
        JSONObject d = new JSONObject(true);
        d.put("user_collection_lists", lists);
        return d;
    }

    private static String categoryName(Store store, String cateId) {
        for (Object o : store.list("categories")) {
            JSONObject top = (JSONObject) o;
            if (top.getString("id").equals(cateId)) {
                return top.getString("cate_name");
            }
            JSONArray child = top.getJSONArray("child");
            for (Object ch : child == null ? new JSONArray() : child) {
                if (((JSONObject) ch).getString("id").equals(cateId)) {
                    return ((JSONObject) ch).getString("cate_name");
                }
            }
        }
        return "资讯";
    }

    // ---------------------------------------------------------------- admin

    private static JSONObject admin(ApiServer.Call c) {
        JSONObject user = c.requireUser();
        if (user.getIntValue("admin") != 1) {
            throw new ApiServer.ApiError(0, "没有管理权限", new JSONObject());
        }
        return user;
    }

    /**
     * cate_id names a top category (a leaf: cate_parent_id "0", as the edit screen reads it) or a second-level one;
     * thumbnail_url, when sent, replaces the picture.
     */
    private static void recategorise(Store store, JSONObject post, ApiServer.Call c) {
        String cateId = c.param("cate_id");
        String parentId = null;
        for (Object o : store.list("categories")) {
            JSONObject top = (JSONObject) o;
            if (top.getString("id").equals(cateId)) {
                parentId = "0";
            }
            JSONArray child = top.getJSONArray("child");
            for (Object ch : child == null ? new JSONArray() : child) {
                if (((JSONObject) ch).getString("id").equals(cateId)) {
                    parentId = top.getString("id");
                }
            }
        }
        if (parentId == null) {
            throw new ApiServer.ApiError(0, "分类不存在", new JSONObject());
        }
        post.put("cate_id", cateId);
        post.put("cate_parent_id", parentId);
        if (!c.param("thumbnail_url").isEmpty()) {
            post.put("thumbnail_url", c.param("thumbnail_url"));
        }
    }

    private static JSONArray ids(JSONObject user, String name) {
        if (user.getJSONArray(name) == null) {
            user.put(name, new JSONArray());
        }
        return user.getJSONArray(name);
    }
}
