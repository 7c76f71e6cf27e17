// Paths of the mine tab and account jobs, registered from ApiServer.routes(): nickname, email / WeChat / QQ bindings,
// the assets lists (red packets, coins, lottery cards), punch-in, the punch cards' backgrounds and the lottery, and the
// per-kind alarm settings.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

final class MineRoutes {

    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final int PAGE_SIZE = 10;
    /** Alarm keys of each kind, as the app's BackgroundWorkService sends them. */
    private static final String[][] ALARM_KEYS = {
            {"subject", "subject_thirty_days", "subject_ten_days", "subject_one_days", "subject_publish"},
            {"conference", "conference_thirty_days", "conference_ten_days", "conference_one_days"},
            {"competition", "competition_thirty_days", "competition_ten_days", "competition_one_days", "competition_publish"},
            {"course", "course_thirty_days", "course_ten_days", "course_one_days", "course_one_hour", "course_ten_minutes"},
    };
    /** Lottery prizes in turn: source (the wheel's key), text, coins won, cards won. */
    private static final Object[][] PRIZES = {
            {"award_coins", "5金币", 5, 0},
            {"award_lotterycard", "1张抽奖卡", 0, 1},
            {"award_nothing", "谢谢参与", 0, 0},
    };

    private MineRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("user/update_nickname", c -> updateNickname(c.requireUser(), c.param("nickname").trim()));  // UPDATE_NICK_NAME_URL
        server.on("user/bind_email", c -> bindEmail(c.requireUser(), c.param("email").trim()));             // BIND_EMAIL_URL
        server.on("user/resend_check_email", c -> resendEmail(c.requireUser(), c.param("email").trim()));   // RESEND_CHECK_EMAIL_URL
        server.on("user/bind_wechat", c -> bindPlatform(store, c, "wechat"));                              // BIND_WECHAT_URL
        server.on("user/bind_qq", c -> bindPlatform(store, c, "qq"));                                      // BIND_QQ_URL
        server.on("user/unbind_qq", c -> {                                                                 // UNBIND_QQ_URL
            JSONObject user = c.requireUser();
            user.put("qq_binded", 0);
            user.put("qq_nickname", "");
            user.remove("qq_openid");
            securityLevel(user);
            return null;
        });
        server.on("user/coin_detail", c -> page(store, c, "coin_detail", "coin_details"));                 // USER_COIN_DETAIL_URL
        server.on("user/lotterycard_detail", c -> page(store, c, "lotterycard_detail", "lotterycard_details")); // USER_LOTTERYCARD_DETAIL_URL
        server.on("user/bill_detail", c -> page(store, c, "bill_detail", "bill_details"));                 // USER_BILL_DETAIL_URL
        server.on("active/punchin", c -> punchIn(store, c.requireUser()));                                 // ACTIVE_PUNCHIN_URL
        server.on("active/lottery", c -> lottery(store, c.requireUser()));                                 // ACTIVE_LOTTERY_URL
        server.on("resource/punch_backgrounds", c -> store.root.getJSONArray("punch_backgrounds"));         // PUNCH_BACKGROUNDS_URL
        for (String[] keys : ALARM_KEYS) {
            server.on(keys[0] + "/alarm_subscribe_detail", c -> alarmDetail(store, c.requireUser(), keys)); // *_ALARM_SUBSCRIBE_DETAIL_URL
            server.on(keys[0] + "/alarm_subscribe", c -> saveAlarms(store, c, keys));                      // *_ALARM_SUBSCRIBE_URL
        }
    }

    // ---------------------------------------------------------------- account

    /** The real name is set once: confirm_name turns 1, and a later change is refused. */
    private static Object updateNickname(JSONObject user, String nickname) {
        if (nickname.isEmpty()) {
            throw new ApiServer.ApiError(0, "姓名不能为空", null);
        }
        if (user.getIntValue("confirm_name") == 1) {
            throw new ApiServer.ApiError(0, "您已修改过名字，不可再次修改", null);
        }
        user.put("nickname", nickname);
        user.put("confirm_name", 1);
        return null;
    }

    /** Keeps the new email unverified and sends it a verification mail (counted on the user as email_mails). */
    private static Object bindEmail(JSONObject user, String email) {
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiServer.ApiError(0, "请输入正确的邮箱地址", null);
        }
        user.put("email", email);
        user.put("email_checked", 0);
        user.put("email_mails", 1);
        return null;
    }

    private static Object resendEmail(JSONObject user, String email) {
        if (email.isEmpty() || !email.equals(user.getString("email"))) {
            throw new ApiServer.ApiError(0, "请先绑定邮箱", null);
        }
        if (user.getIntValue("email_checked") == 1) {
            throw new ApiServer.ApiError(0, "邮箱已验证", null);
        }
        user.put("email_mails", user.getIntValue("email_mails") + 1);
        return null;
    }

    /** Binds the Umeng identity to the signed-in user unless another account holds it. */
    private static Object bindPlatform(Store store, ApiServer.Call c, String platform) {
        JSONObject user = c.requireUser();
        String openid = c.param("openid");
        if (openid.isEmpty()) {
            throw new ApiServer.ApiError(0, "授权信息不完整", null);
        }
        String nickname = c.param("nickname");
        if ("qq".equals(platform)) {
            JSONObject owner = store.find("users", "qq_openid", openid);
            if (owner != null && owner != user) {
                throw new ApiServer.ApiError(0, "该QQ已绑定其他账号", null);
            }
            user.put("qq_openid", openid);
            user.put("qq_binded", 1);
            user.put("qq_nickname", nickname);
        } else {
            JSONObject owner = store.userByWechat(c.param("unionid"), openid);
            if (owner != null && owner != user) {
                throw new ApiServer.ApiError(0, "该微信已绑定其他账号", null);
            }
            user.put("unionid", c.param("unionid").isEmpty() ? openid : c.param("unionid"));
            user.put("openid", openid);
            user.put("wechat_binded", 1);
            user.put("wechat_nickname", nickname);
        }
        securityLevel(user);
        return null;
    }

    /** 高 with four of mobile, WeChat, QQ, verified email and password; 中 with two; else 低. */
    private static void securityLevel(JSONObject user) {
        int n = user.getIntValue("mobile_checked") + user.getIntValue("wechat_binded") + user.getIntValue("qq_binded")
                + user.getIntValue("email_checked") + user.getIntValue("has_password");
        user.put("security_level", n >= 4 ? "高" : n >= 2 ? "中" : "低");
    }

    // ---------------------------------------------------------------- assets

    /** One page (10 rows, newest first) of the user's rows of an assets list: {name: {data: [...]}}. */
    private static Object page(Store store, ApiServer.Call c, String name, String list) {
        String userId = c.requireUser().getString("id");
        JSONArray rows = new JSONArray();
        for (Object o : store.root.getJSONObject("assets").getJSONArray(list)) {
            if (userId.equals(((JSONObject) o).getString("user_id"))) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> ((JSONObject) b).getString("created").compareTo(((JSONObject) a).getString("created")));
        int page = c.page();
        JSONObject detail = new JSONObject(true);
        detail.put("current_page", page);
        detail.put("data", ApiServer.slice(rows, page, PAGE_SIZE));
        JSONObject d = new JSONObject(true);
        d.put(name, detail);
        return d;
    }

    private static void addRow(Store store, String list, JSONObject user, String type, String amountKey, Object amount, int operation) {
        store.root.getJSONObject("assets").getJSONArray(list).add(row(user, type, amountKey, amount, operation));
    }

    /** A row of an assets list, made now: operation 1 adds the amount, 2 takes it. */
    static JSONObject row(JSONObject user, String type, String amountKey, Object amount, int operation) {
        JSONObject row = new JSONObject(true);
        row.put("user_id", user.getString("id"));
        row.put("type_name", type);
        row.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        row.put(amountKey, amount);
        row.put("operation_type", operation);
        return row;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- punch-in and lottery

    /**
     * Today's punch-in, once a day. The n-th day of a 7-day round earns 5 (day 1), 10 (days 2-3) or 20 growth credits
     * (the rewards PunchInKeepView shows), and days 4 and 7 add 2 and 10 lottery cards.
     */
    private static Object punchIn(Store store, JSONObject user) {
        String userId = user.getString("id");
        if (store.punchOn(userId, Store.day(0)) != null) {
            throw new ApiServer.ApiError(0, "今日已签到", null);
        }
        int streak = store.streak(userId, -1).size();
        int n = streak % 7 + 1;
        int credits = n == 1 ? 5 : n <= 3 ? 10 : 20;
        int cards = n == 4 ? 2 : n == 7 ? 10 : 0;
        JSONObject p = new JSONObject(true);
        p.put("user_id", userId);
        p.put("date", Store.day(0));
        p.put("award_credits", credits);
        p.put("is_fill_gap", 0);
        store.list("punchins").add(p);
        user.put("credits", user.getIntValue("credits") + credits);
        if (cards > 0) {
            user.put("lotterycards", user.getIntValue("lotterycards") + cards);
            addRow(store, "lotterycard_details", user, "连续签到奖励", "action_lotterycard", cards, 1);
        }
        JSONObject d = new JSONObject(true);
        d.put("award_credits", credits);
        d.put("award_lotterycards", cards);
        d.put("credits", user.getIntValue("credits"));
        d.put("lotterycards", user.getIntValue("lotterycards"));
        return d;
    }

    /** One draw spends a card; the prizes come in turn (user's draw count), and what is won is credited. */
    private static Object lottery(Store store, JSONObject user) {
        if (user.getIntValue("lotterycards") <= 0) {
            throw new ApiServer.ApiError(0, "抽奖卡不足", null);
        }
        int draws = user.getIntValue("lottery_draws");
        Object[] prize = PRIZES[draws % PRIZES.length];
        user.put("lottery_draws", draws + 1);
        user.put("lotterycards", user.getIntValue("lotterycards") - 1 + (int) prize[3]);
        addRow(store, "lotterycard_details", user, "抽奖", "action_lotterycard", 1, 2);
        if ((int) prize[2] > 0) {
            user.put("coins", user.getIntValue("coins") + (int) prize[2]);
            addRow(store, "coin_details", user, "抽奖奖励", "action_coins", prize[2], 1);
        }
        if ((int) prize[3] > 0) {
            addRow(store, "lotterycard_details", user, "抽奖奖励", "action_lotterycard", prize[3], 1);
        }
        JSONObject won = new JSONObject(true);
        won.put("source", prize[0]);
        won.put("prize", prize[1]);
        JSONObject d = new JSONObject(true);
        d.put("punchin_lottery", won);
        d.put("coins", user.getIntValue("coins"));
        d.put("lotterycards", user.getIntValue("lotterycards"));
        return d;
    }

    // ---------------------------------------------------------------- alarm settings

    private static JSONObject alarmSettings(Store store, JSONObject user, String kind) {
        for (Object o : store.list("alarm_settings")) {
            JSONObject s = (JSONObject) o;
            if (user.getString("id").equals(s.getString("user_id")) && kind.equals(s.getString("kind"))) {
                return s;
            }
        }
        return null;
    }

    /** The kind's alarm switches (0/1; none saved yet: all off) and the time the alarms ring. */
    private static Object alarmDetail(Store store, JSONObject user, String[] keys) {
        JSONObject saved = alarmSettings(store, user, keys[0]);
        JSONObject d = new JSONObject(true);
        for (int i = 1; i < keys.length; i++) {
            d.put(keys[i], saved == null ? 0 : saved.getJSONObject("values").getIntValue(keys[i]));
        }
        d.put("alarm_time", saved == null ? "09:00" : saved.getString("alarm_time"));
        return d;
    }

    /** Stores the switches sent (a missing one is off) and recounts the user's alarm_subscribe for the kind. */
    private static Object saveAlarms(Store store, ApiServer.Call c, String[] keys) {
        JSONObject user = c.requireUser();
        JSONObject saved = alarmSettings(store, user, keys[0]);
        if (saved == null) {
            saved = new JSONObject(true);
            saved.put("user_id", user.getString("id"));
            saved.put("kind", keys[0]);
            saved.put("alarm_time", "09:00");
            store.list("alarm_settings").add(saved);
        }
        JSONObject values = new JSONObject(true);
        int on = 0;
        for (int i = 1; i < keys.length; i++) {
            int v = parseInt(c.param(keys[i]), 0) == 1 ? 1 : 0;
            values.put(keys[i], v);
            on += v;
        }
        saved.put("values", values);
        user.getJSONObject("alarm_subscribe").put(keys[0] + "_alarm_subscribe_count", on);
        return null;
    }
}
