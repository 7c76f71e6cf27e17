package com.nortator.share.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.event.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MemberManager {

    public static final String PUNCH_MISSION_DATA = "punch_mission_data";
    public static final String PUNCH_MISSION_DATE = "punch_mission_date";
    public static final String PUNCH_IN_DATA = "punch_in_data";
    public static final String PUNCH_IN_TODAY = "punch_in_today";
    public static final String PUNCH_IN_STATUS = "punch_in_status";
    public static final String PUNCH_STATUS_DAY = "punch_status_day";
    public static final String PUNCH_CARD_TODAY = "punch_card_today";

    private static MemberManager instance;

    public static MemberManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("manager never be initialized");
        }
        return instance;
    }

    public static void init(Context mContext) {
        instance = new MemberManager(mContext);
    }

    private Member member;

    private SharedPreferences basePrefs;
    private SharedPreferences academePrefs;

    private MemberManager(Context mContext) {
        basePrefs = mContext.getSharedPreferences("preference_utils_nortator_base", Context.MODE_PRIVATE);
        academePrefs = mContext.getSharedPreferences("academe_member", Context.MODE_PRIVATE);
        String json = academePrefs.getString("academe_member_data", null);
        if (!TextUtils.isEmpty(json)) {
            member = JSON.parseObject(json, Member.class);
        }
        if (member == null) {
            member = new Member();
        }
    }

    public Member getMember() {
        return member;
    }

    public String getNickname() {
        return member.nickname;
    }

    public String getId() {
        return member.id;
    }

    public String getToken() {
        return member.token;
    }

    public void updateMember(Member member) {
        if (member != null) {
            member.device_token = this.member.device_token;
            member.expire_sec = this.member.expire_sec;
            member.refresh_token = this.member.refresh_token;
            member.token = this.member.token;
            this.member = member;
            academePrefs.edit().putString("academe_member_data", JSON.toJSONString(this.member)).apply();
        }
    }

    public void saveNewMember(Member member) {
        if (member != null) {
            member.device_token = UmengDeviceUtil.getInstance().getUmengDeviceToken();
            member.expire_sec = System.currentTimeMillis() / 1000 + member.expire_sec;
            this.member = member;
        }
        academePrefs.edit().putString("academe_member_data", JSON.toJSONString(this.member)).apply();
    }

    public void saveLoginResult(JSONObject object) {
        member.refresh_token = object.getString("refresh_token");
        member.token = object.getString("token");
        member.expire_sec = System.currentTimeMillis() / 1000 + object.getLongValue("expire");
        academePrefs.edit().putString("academe_member_data", JSON.toJSONString(member)).apply();
    }

    /****************update device_token****************/

    public void updateDeviceToken() {
        member.device_token = UmengDeviceUtil.getInstance().getUmengDeviceToken();
        academePrefs.edit().putString("academe_member_data", JSON.toJSONString(member)).apply();
    }

    /****************clear member data and  reset****************/

    public void clearMember() {
        member = new Member();
        academePrefs.edit().clear().apply();
    }

    public boolean isDeviceTokenEmpty() {
        return TextUtils.isEmpty(member.device_token);
    }

    public boolean isTokenExpired() {
        if (member.expire_sec == 0) return true;
        // treat the token as expired two hours before its real expiry
        long herMose = System.currentTimeMillis() / 1000 + 60 * 60 * 2;
        return member.expire_sec < herMose;
    }


    /**
     * 标记是否登录
     */

    public boolean isMemberValid() {
        return member.valid();
    }

    /**
     * 打开指定功能前的必要逻辑判断,顺序为:
     * 1、判断是否已经登录
     * 2、判断是否绑定了手机号码
     *
     * @return 返回true时表示两项条件满足
     */
    public boolean requireLogin(BaseMenuActivity mActivity, String feature) {
        if (mActivity == null) {
            return false;
        }
        if (!member.valid()) {
            if (!showLoginTip(mActivity, feature)) {
                mActivity.showToast(mActivity.getResources().getString(R.string.please_login_first));
            }
            mActivity.toggleLogin();
            return false;
        }
        if (member.mobile_checked == 0) {
            BindPhoneDialog mDialog = new BindPhoneDialog();
            mActivity.showDialog(mDialog);
            return false;
        }
        return true;
    }

    private boolean showLoginTip(BaseActivity mActivity, String feature) {
        int msgId = -1;

        if ("enter_mine".equals(feature)) {
            msgId = R.string.dialog_enter_mine_login;
        } else if ("enter_mine_box".equals(feature)) {
            msgId = R.string.dialog_xstenter_mine_box_login;
        } else if ("join_project".equals(feature)) {
            msgId = R.string.dialog_xstjoin_project_login;
        } else if ("filter_project".equals(feature)) {
            msgId = R.string.dialog_xstfilter_project_login;
        } else if ("vote_news".equals(feature)) {
            msgId = R.string.dialog_vote_news_login;
        }

        if (msgId != -1) {
            mActivity.showToastResource(msgId);
            return true;
        }

        return false;
    }

    //根据一个key 增加一个次数计数
    public boolean tryIncrementCount(String key, int limit) {
        int value = academePrefs.getInt(key, 0);
        if (value < limit) {
            academePrefs.edit().putInt(key, value + 1).apply();
            return true;
        }
        return false;
    }

    //根据一个key 增加一个次数计数
    public boolean markOnce(String key) {
        int value = academePrefs.getInt(key, 0);
        if (value == 0) {
            academePrefs.edit().putInt(key, 1).apply();
            return true;
        }
        return false;
    }

    public int getCount(String key) {
        return academePrefs.getInt(key, 0);
    }

    public void fetchNewMessages(HttpCycleContext mTask) {
        RequestParams params = ConstantApi.createRequestParams(mTask);
        params.addFormDataPart("status", "0");

        HttpRequest.get(ConstantApi.UNREAD_MESSAGE_COUNT_URL, params, new ApiResponseCallback("学友圈新消息(MemberManager)") {
            @Override
            public void handleJson(JSONObject json) {
                if (!ConstantApi.isSuccess(json)) return;

                MessageEvent event = json.getJSONObject("data").toJavaObject(MessageEvent.class);
                EventBus.getDefault().post(event);
            }
        });
    }

    public String getYesterdayValue(String keyValue, String valueDay) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        String todayString = sdf.format(today);
        String punchToday = basePrefs.getString(valueDay, "none");
        if (punchToday.equals(todayString)) return basePrefs.getString(keyValue, "");
        return null;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return basePrefs.getString(key, defaultValue);
    }

    public String getValueIfSameDay(String keyValue, String valueDay, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        String todayString = sdf.format(today);
        String punchToday = basePrefs.getString(valueDay, "none");
        if (punchToday.equals(todayString)) return basePrefs.getString(keyValue, "");
        return null;
    }

    public String getValueIfSameDayDefault(String keyValue, String valueDay) {
        return getValueIfSameDay(keyValue, valueDay, "yyyyMMdd");
    }

    public String getString2(String keyValue) {
        return basePrefs.getString(keyValue, "");
    }

    public void saveWithDate(String keyValue, String value, String valueDay, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        basePrefs.edit().putString(keyValue, value).putString(valueDay, sdf.format(today)).apply();
    }

    public void saveWithYesterdayDate(String keyValue, String value, String valueDay, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
        Date today = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        basePrefs.edit().putString(keyValue, value).putString(valueDay, sdf.format(today)).apply();
    }

    public void saveWithYesterdayDefault(String keyValue, String value, String valueDay) {
        saveWithDate(keyValue, value, valueDay, "yyyyMMdd");
    }

    public void putString2(String keyValue, String value) {
        basePrefs.edit().putString(keyValue, value).apply();
    }

    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        return sdf.format(today);
    }

    public static String formatDate(long todayDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date(todayDate * 1000L);
        return sdf.format(today);
    }

    public boolean isSameDay(String valueDay, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        String todayString = sdf.format(today);
        String punchToday = basePrefs.getString(valueDay, "none");
        return todayString.equals(punchToday);
    }

    public void saveDate(String valueDay,String dataFormat){
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        basePrefs.edit().putString(valueDay, sdf.format(today)).apply();
    }

    public int randomKeyIndex(int totalSize) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        String todayString = sdf.format(today);
        String punchToday = basePrefs.getString("punch_key_word", "none");
        if (!punchToday.equals(todayString)) {
            int index = (int) (Math.random() * totalSize);
            basePrefs.edit().putString("punch_key_word", todayString).putInt("punch_key_index", index).apply();
            return index;
        } else {
            return basePrefs.getInt("punch_key_index", 0);
        }
    }
}
