package com.nortator.umeng;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengDeviceUtil {

    private static final String PREFS_NAME = "preference_procalendar_umengDevice";
    private SharedPreferences prefs;

    private static UmengDeviceUtil instance = null;

    public static UmengDeviceUtil getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new UmengDeviceUtil();
        instance.initPrefs(context);
        return instance;

    }

    public static UmengDeviceUtil getInstance() {
        if (instance == null)
            instance = new UmengDeviceUtil();
        return instance;

    }

    public void initPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setUmengDeviceToken(String deviceToken) {
        prefs.edit().putString("umeng_device_token", deviceToken).apply();
    }

    public String getUmengDeviceToken() {
        return prefs.getString("umeng_device_token", null);
    }

    public void setAliyunOssToken(String token) {
        prefs.edit().putString("aliyun_oss_token", token).apply();
    }

    public String getAliyunOssToken() {
        return prefs.getString("aliyun_oss_token", null);
    }

    public void setWechatLoginUserInfo(String json) {
        prefs.edit().putString("procal_wechat_login_user_info", json).apply();
    }

    public String getWechatLoginUserInfo() {
        return prefs.getString("procal_wechat_login_user_info", null);
    }

    public void setFirstInitSubscribe(String json) {
        prefs.edit().putString("procal_user_first_init_subscribe", json).apply();
    }

    public String getFirstInitSubscribe() {
        return prefs.getString("procal_user_first_init_subscribe", "");
    }

    public String getProvideLinkShowedIds() {
        return prefs.getString("procal_provide_Link_showedIds", "");
    }

    public void setProvideLinkShowedIds(String json) {
        if (prefs.getString("procal_provide_Link_showedIds", "").length() > 500) {
            prefs.edit().putString("procal_provide_Link_showedIds", "").apply();
        }
        prefs.edit().putString("procal_provide_Link_showedIds", json).apply();
    }

    public void setSubSearchHistory(String json) {
        prefs.edit().putString("procal_sub_search_history", json).apply();
    }

    public String getSubSearchHistory() {
        return prefs.getString("procal_sub_search_history", "");
    }

    public void setConSearchHistory(String json) {
        prefs.edit().putString("procal_con_search_history", json).apply();
    }

    public String getConSearchHistory() {
        return prefs.getString("procal_con_search_history", "");
    }

    public void setComSearchHistory(String json) {
        prefs.edit().putString("procal_com_search_history", json).apply();
    }

    public String getComSearchHistory() {
        return prefs.getString("procal_com_search_history", "");
    }


    public boolean consumeShouqiReadInfo() {
        boolean mRet = prefs.getBoolean("procal_shouqi_read_info", false);

        if (!mRet)
            prefs.edit().putBoolean("procal_shouqi_read_info", true).apply();
        return mRet;
    }

    /**
     * 回复我的读过标记
     * @return true 表示读过
     */
    public boolean consumeTopicReply() {
        boolean mRet = prefs.getBoolean("procal_topic_reply", false);

        if (!mRet)
            prefs.edit().putBoolean("procal_topic_reply", true).apply();
        return mRet;
    }

    /**
     * 打卡提醒
     */

    public void setPunchRemind(boolean isPunch) {
        prefs.edit().putBoolean("procal_punch_remind", isPunch).apply();
    }

    public boolean isPunchRemind() {
        return prefs.getBoolean("procal_punch_remind", true);
    }


}
