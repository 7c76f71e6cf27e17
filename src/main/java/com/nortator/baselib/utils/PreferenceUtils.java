/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes typed getters
 * and setters for fixed keys. Every boolean key has a setter that raises it and a consume method
 * that returns it and, if it was true, writes false, so a raised flag is seen as true by one
 * consume call and several raises before it collapse into one. The prefs field stays null until
 * init runs, so getInstance(Context) or init must run before any accessor. Writes use apply, so
 * they reach the in-memory store at once and the disk later.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static PreferenceUtils instance;
    private static final String CACHE_NAME = "preference_cache_pro_calendar";

    private SharedPreferences prefs;


    /**
     * Returns the cached instance only when it already holds prefs. Otherwise it creates the
     * instance if needed and runs init, so a shell made by getInstance() gets its prefs here.
     */
    public static PreferenceUtils getInstance(Context context) {
        if(instance != null && instance.prefs != null) {
            return instance;
        } else {
            if(instance == null) {
                instance = new PreferenceUtils();
            }
            instance.init(context);
            return instance;
        }
    }

    /**
     * Does not call init: on a fresh process, accessors on the result throw NullPointerException
     * until getInstance(Context) or init has run.
     */
    public static PreferenceUtils getInstance() {
        if(instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public void init(Context context) {
        this.prefs = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public void clear2() {
        this.prefs.edit().clear().apply();
    }

    public void setString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    /**
     * Missing keys read as the empty string, not null.
     */
    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public void setMainPageChanged() {
        this.prefs.edit().putBoolean("procalendar_mainpage_changed", true).apply();
    }

    /**
     * Read-and-clear: after setMainPageChanged, the first call returns true and later calls return
     * false until the flag is raised again.
     */
    public boolean consumeMainPageChanged() {
        boolean b = this.prefs.getBoolean("procalendar_mainpage_changed", false);
        if(b) {
            this.prefs.edit().putBoolean("procalendar_mainpage_changed", false).apply();
        }

        return b;
    }

    public void setHallTagChanged() {
        this.prefs.edit().putBoolean("procalendar_hallTag_changed", true).apply();
    }

    public boolean consumeHallTagChanged() {
        boolean b = this.prefs.getBoolean("procalendar_hallTag_changed", false);
        if(b) {
            this.prefs.edit().putBoolean("procalendar_hallTag_changed", false).apply();
        }

        return b;
    }

    /**
     * Returns true only when action differs from the stored value, and then stores it. For
     * example, with "a" stored, passing "a" returns false, while passing "b" stores "b" and
     * returns true. The first call ever compares against "".
     */
    public boolean updateDailyLauncherAction(String action) {
        String lastActionStr = this.prefs.getString("procal_daily_launcher_action", "");
        if(lastActionStr.equals(action)) {
            return false;
        } else {
            this.prefs.edit().putString("procal_daily_launcher_action", action).apply();
            return true;
        }
    }

    /**
     * Unlike consumeAppBackStage, this read leaves the flag set.
     */
    public boolean isAppBackStage() {
        return this.prefs.getBoolean("procal_app_back_stage", false);
    }

    public boolean consumeAppBackStage() {
        boolean b = this.prefs.getBoolean("procal_app_back_stage", false);
        if(b) {
            this.prefs.edit().putBoolean("procal_app_back_stage", false).apply();
        }

        return b;
    }

    public void setAppBackStage() {
        this.prefs.edit().putBoolean("procal_app_back_stage", true).apply();
    }

    public int getBoxTotalMessage() {
        return this.prefs.getInt("procal_box_total_message", 0);
    }

    public void setBoxTotalMessage(int num) {
        this.prefs.edit().putInt("procal_box_total_message", num).apply();
    }

    public boolean consumeAccountActiveDialogShow() {
        boolean value = this.prefs.getBoolean("procal_accout_activedialogshow", false);
        if(value) {
            this.prefs.edit().putBoolean("procal_accout_activedialogshow", false).apply();
        }

        return value;
    }

    public void setAccountActiveDialogShow() {
        this.prefs.edit().putBoolean("procal_accout_activedialogshow", true).apply();
    }

    public boolean consumeMessageReceiveBox() {
        boolean value = this.prefs.getBoolean("procal_MessageReceive_box", false);
        if(value) {
            this.prefs.edit().putBoolean("procal_MessageReceive_box", false).apply();
        }

        return value;
    }

    public void setMessageReceiveBox() {
        this.prefs.edit().putBoolean("procal_MessageReceive_box", true).apply();
    }

    /**
     * Allows five increments: stored counts 0 through 4 are bumped and return true. Once the count
     * is 5, every call returns false and nothing is written.
     */
    public boolean tryIncrementTipRemindCount() {
        int count = this.prefs.getInt("procal_tip_remind_count", 0);
        if(count < 5) {
            this.prefs.edit().putInt("procal_tip_remind_count", count + 1).apply();
            return true;
        } else {
            return false;
        }
    }

    public void setMineCodeLastPosition(int position) {
        this.prefs.edit().putInt("procal_mine_code_last_position", position).apply();
    }

    public int getMineCodeLastPosition() {
        return this.prefs.getInt("procal_mine_code_last_position", 0);
    }

    public void setMineInviteCodeNum(int num) {
        this.prefs.edit().putInt("procal_mine_invite_code_num", num).apply();
    }

    public int getMineInviteCodeNum() {
        return this.prefs.getInt("procal_mine_invite_code_num", 0);
    }

    public void setEmailVerify(String email) {
        this.prefs.edit().putString("procalendar_email_verify", email).apply();
    }

    /**
     * Defaults to null, unlike the other string getters here, which default to "".
     */
    public String getEmailVerify() {
        return this.prefs.getString("procalendar_email_verify", null);
    }

    public void setEditEmailPwdFlag() {
        this.prefs.edit().putBoolean("procal_account_safe_editEmailPwd", true).apply();
    }

    public boolean consumeEditEmailPwdFlag() {
        boolean value = this.prefs.getBoolean("procal_account_safe_editEmailPwd", false);
        if(value) {
            this.prefs.edit().putBoolean("procal_account_safe_editEmailPwd", false).apply();
        }

        return value;
    }

    public void setSubscribeParams(String s) {
        this.prefs.edit().putString("xst_subscribeParams", s).apply();
    }

    public String getSubscribeParams() {
        return this.prefs.getString("xst_subscribeParams", "");
    }

    public void setInfoReviewList(String list) {
        this.prefs.edit().putString("xst_info_review_list", list).apply();
    }

    public String getInfoReviewList() {
        return this.prefs.getString("xst_info_review_list", "");
    }
}
