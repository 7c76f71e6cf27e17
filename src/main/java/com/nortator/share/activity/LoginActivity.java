/*
 * Signs the user in with either WeChat authorisation or a phone number plus SMS code, and on
 * success returns RESULT_LOGIN_SUCCESS to the caller. The WeChat path checks that the app is
 * installed, then asks UMShareAPI for platform info. It stores the returned map and its unionid,
 * then posts it to the relogin endpoint. The phone path first requests a code, which starts a
 * 60-second countdown held in countDownTimer. It then posts phone, code and the stored unionid.
 * Both paths end in onLoginResult, which saves the member, posts a login event and finishes.
 */
package com.nortator.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.MemberIn;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录：微信授权登录，或手机号加短信验证码登录。
 * 登录成功后以结果码 3303 返回，调用方据此刷新页面。
 */
public class LoginActivity extends BaseToolBarActivity {

    /**
     * The caller compares this result code in its onActivityResult to tell that sign-in succeeded.
     */
    public static final int RESULT_LOGIN_SUCCESS = 3303;

    private AppCompatEditText phoneInput;
    private AppCompatEditText codeInput;
    private AppCompatTextView getCodeView;
    private AppCompatTextView tipView;
    /**
     * Non-null only while a code countdown is running. requestCode uses it to refuse another
     * request, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.login_title);
        menuButton.setVisibility(View.GONE);
        projectBoxButton.setVisibility(View.GONE);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.activity_login, parent, false);
        phoneInput = rootView.findViewById(R.id.login_phone);
        codeInput = rootView.findViewById(R.id.login_code);
        getCodeView = rootView.findViewById(R.id.login_get_code);
        tipView = rootView.findViewById(R.id.login_tip);
        AppCompatButton wechatButton = rootView.findViewById(R.id.login_wechat);
        AppCompatButton submitButton = rootView.findViewById(R.id.login_submit);
        wechatButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // 从绑定手机对话框进入时，手机号登录放在前面
        if (getIntent().getBooleanExtra("use_mobile_login", false)) {
            phoneInput.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (R.id.login_wechat == v.getId()) {
            loginWithWechat();
        } else if (R.id.login_get_code == v.getId()) {
            requestCode();
        } else if (R.id.login_submit == v.getId()) {
            loginWithMobile();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The WeChat authorisation opened by getPlatformInfo comes back through this activity's
        // result. Passing it on to UMShareAPI is what lets the listener's callbacks fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**************************** 微信登录 ****************************/

    private void loginWithWechat() {
        // Without WeChat installed there is nothing to authorise against, so the user gets a toast
        // and no request is made.
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            showToastResource(R.string.share_uninstall_wechat);
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The callback can arrive after the user has left the page. A finishing activity
                // or a null map stops the flow before anything is stored.
                if (isFinishing() || data == null) {
                    return;
                }
                // 保存授权信息，绑定手机与重新登录时还要用到
                UmengDeviceUtil.getInstance().setWechatLoginUserInfo(JSON.toJSONString(data));
                // The unionid is kept under wx_union_id so that loginWithMobile can send it along
                // with the phone number later.
                MemberManager.getInstance().putString2("wx_union_id", data.get("unionid"));
                requestWechatLogin(data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                showToastResource(R.string.login_wechat_failed);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                showToastResource(R.string.login_wechat_cancel);
            }
        });
    }

    private void requestWechatLogin(Map<String, String> data) {
        RequestParams params = wechatLoginParams(data);

        // Success is decided only by ConstantApi.isSuccess. A missing data object still reaches
        // onLoginResult, which treats null as a failure.
        HttpRequest.post(ConstantApi.WECHAT_RELOGIN_URL, params, new ApiResponseCallback("微信登录") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    onLoginResult(json.getJSONObject("data"));
                } else {
                    showMessage(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToastResource(R.string.network_server_failure);
            }
        });
    }

    /**************************** 手机号登录 ****************************/

    private void requestCode() {
        String phoneNum = phoneInput.getText().toString().trim();
        if (!CharUtils.isMobile(phoneNum)) {
            showMessage(getString(R.string.dialog_bind_phone_error_phone));
            return;
        }
        // A running countdown means a code was sent less than 60 seconds ago, so a second request
        // is dropped without any message.
        if (countDownTimer != null) {
            return;
        }
        // The button stays disabled while the request is in flight. The failure branches below
        // re-enable it. On success it stays disabled until the countdown's onFinish.
        getCodeView.setEnabled(false);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("mobile", phoneNum);
        HttpRequest.get(ConstantApi.MOBILE_CODE_URL, params, new ApiResponseCallback("获取验证码") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    showIconToastResource(R.string.dialog_bind_verify_code_sended, R.drawable.ic_toast_success);
                    startCountDown();
                } else {
                    getCodeView.setEnabled(true);
                    showMessage(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                getCodeView.setEnabled(true);
                showToastResource(R.string.network_server_failure);
            }
        });
    }

    private void loginWithMobile() {
        String phoneNum = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!CharUtils.isMobile(phoneNum)) {
            showMessage(getString(R.string.dialog_bind_phone_error_phone));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showMessage(getString(R.string.login_code_empty));
            return;
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        // The unionid stored by the WeChat flow goes along with the phone login under the key
        // unionid.
        params.addFormDataPart("unionid", MemberManager.getInstance().getString2("wx_union_id"));
        params.addFormDataPart("mobile", phoneNum);
        params.addFormDataPart("code", code);
        HttpRequest.post(ConstantApi.BIND_MOBILE_URL, params, new ApiResponseCallback("手机号登录") {
            @Override
            public void handleJson(JSONObject json) {
                JSONObject data = json.getJSONObject("data");
                // Unlike the WeChat path, this path also requires a data object with a user key. A
                // success code without it shows the server message instead.
                if (ConstantApi.isSuccess(json) && data != null && data.containsKey("user")) {
                    onLoginResult(data);
                } else {
                    showMessage(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToastResource(R.string.network_server_failure);
            }
        });
    }

    private void startCountDown() {
        // The timer counts down 60,000 ms in 1,000 ms ticks. With 59,400 ms left, the integer
        // division gives 59 for the countdown text.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(String.format(getString(R.string.dialog_bind_phone_countdown), (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                getCodeView.setText(R.string.dialog_bind_phone_get_code_again);
                getCodeView.setEnabled(true);
                // Clearing the field is what lets requestCode pass its running-countdown check
                // again.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**************************** 登录结果 ****************************/

    /**
     * data 为 {token, expire_sec, refresh_token, user}，保存后通知登录状态并返回
     */
    private void onLoginResult(JSONObject data) {
        // The whole data object is mapped onto MemberIn. A null object or an empty token is
        // treated as a server failure, and the page stays open.
        MemberIn memberIn = data == null ? null : data.toJavaObject(MemberIn.class);
        if (memberIn == null || TextUtils.isEmpty(memberIn.getToken())) {
            showToastResource(R.string.network_server_failure);
            return;
        }
        // Only the user part is handed to saveNewMember. The token is used here only to decide
        // whether the login counts.
        MemberManager.getInstance().saveNewMember(memberIn.getUser());
        UserStateChangeEvent event = new UserStateChangeEvent();
        event.setLogin(true);
        // The event tells other screens that the login state changed. setMainPageChanged marks the
        // main page as changed.
        EventBus.getDefault().post(event);
        PreferenceUtils.getInstance().setMainPageChanged();
        showIconToastResource(R.string.login_success, R.drawable.ic_toast_success);
        // The result is set before finish(), so the caller receives 3303 when this activity
        // closes.
        setResult(RESULT_LOGIN_SUCCESS);
        finish();
    }

    /**
     * An empty or null message is ignored, so any text already shown stays as it was.
     */
    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tipView.setText(message);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to getCodeView after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Lets UMShareAPI drop what it holds for this activity.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
