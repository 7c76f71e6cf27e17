/*
 * Shows the signed-in member's account security screen: a security grade, plus rows for WeChat,
 * phone, email, QQ and password binding, and handles taps on those rows. The rows are first drawn
 * from the cached Member held by MemberManager. A user-info request then overwrites the grade,
 * email and password fields and redraws them. Tapping a row starts a third-party authorization, an
 * email verification dialog chain or a password web page; each success writes into the shared
 * Member, calls updateMember and re-reads the grade from the server. A preference flag set before
 * the email and password flows makes onResume reload the account info, and UMShareAPI must see
 * every onActivityResult and is released in onDestroy.
 */
package com.nortator.procalendar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.AccountSafeView;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.dialog.BindEmailDialog;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The activity is its own click listener, so one onClick routes all six clickable views by id. All
 * state lives in the view fields below and in the shared Member object; nothing else is kept per
 * instance.
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Text beside the grade bars, bound to the base_left view; it is only ever set through
     * showSecurityLevel.
     */
    private AppCompatTextView tvSafeLevel;
    /**
     * Grade bars bound to the base_right view; they receive the raw security_level string.
     */
    private AccountSafeView safeView;
    private AppCompatTextView tvWechatStatus;
    private AppCompatTextView tvPhoneStatus;
    private AppCompatTextView tvEmailStatus;
    private AppCompatTextView tvQqStatus;
    private AppCompatTextView tvPwdStatus;

    private ImageTextView itvWechat;
    private ImageTextView itvEmail;
    private ImageTextView itvQq;
    private ImageTextView itvPwd;
    /**
     * Request code for the password web page. onActivityResult needs both this code and RESULT_OK
     * before it re-reads has_password from the server.
     */
    public static final int REQUEST_CODE_RESET_PWD = 872;
    /**
     * Keys given to refreshAccountInfo to choose which Member fields it copies from the response.
     * Any other value, such as the empty string used after binding or unbinding, copies none and
     * only redraws the grade.
     */
    private static final String KEY_OPERATION_PWD = "operation_pwd";
    private static final String KEY_OPERATION_EMAIL = "operation_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Colours the status bar with alpha 0, so the colour is drawn fully opaque.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        tvSafeLevel = findViewById(R.id.base_left);
        safeView = findViewById(R.id.base_right);

        RelativeLayout rlBindWechat  = findViewById(R.id.rl_bind_wechat);
        RelativeLayout rlBindPhone = findViewById(R.id.rl_bind_phone);
        RelativeLayout rlBindEmail = findViewById(R.id.rl_bind_email);
        RelativeLayout rlBindQq = findViewById(R.id.rl_bind_qq);
        RelativeLayout rlBindPwd = findViewById(R.id.rl_bind_pwd);

        tvWechatStatus = findViewById(R.id.tv_bind_wechat);
        tvPhoneStatus = findViewById(R.id.tv_bind_phone);
        tvEmailStatus = findViewById(R.id.tv_bind_email);
        tvQqStatus = findViewById(R.id.tv_bind_qq);
        tvPwdStatus = findViewById(R.id.tv_bind_pwd);

        itvWechat = findViewById(R.id.itv_wechat);
        itvEmail = findViewById(R.id.itv_email);
        itvQq = findViewById(R.id.itv_qq);
        itvPwd = findViewById(R.id.itv_pwd);

        // Draw from the cached Member first so the rows have content before the network answers;
        // loadAccountInfo below then overwrites the grade, password and email parts.
        refreshBindInfo();

        findViewById(R.id.base_cancel).setOnClickListener(this);
        rlBindWechat.setOnClickListener(this);
        rlBindPhone.setOnClickListener(this);
        rlBindEmail.setOnClickListener(this);
        rlBindQq.setOnClickListener(this);
        rlBindPwd.setOnClickListener(this);

        loadAccountInfo();
    }

    /**
     * Shows the security level in the grade bars and the text beside them.
     */
    private void showSecurityLevel(String security_level){
        // The grade view gets the string unchanged. The text matches one value for the high
        // resource and another for the middle one; null or any other value falls through to the
        // low text.
        safeView.setAccountGrade(security_level);

        if("高".equals(security_level)) tvSafeLevel.setText(R.string.personal_account_safe_high);
        else if( "中".equals(security_level) ) tvSafeLevel.setText(R.string.personal_account_safe_middle);
        else tvSafeLevel.setText(R.string.personal_account_safe_low);
    }

    /**
     * Fills every row from the cached Member without a network call. Only the bound branches
     * rename the icon row and grey the status text; unbound rows keep their layout defaults apart
     * from the status text.
     */
    private void refreshBindInfo(){
        Member member =  MemberManager.getInstance().getMember();
        showSecurityLevel(member.security_level);

        //微信绑定状态
        if(member.wechat_binded == 1){
            itvWechat.setDrawableAndText(null,getString(R.string.personal_account_wechat));
            tvWechatStatus.setText(member.wechat_nickname);
            tvWechatStatus.setTextColor(getResources().getColor(R.color.base_color_9e));
        }else{
            tvWechatStatus.setText(R.string.personal_account_go_bind);
        }

        //邮箱绑定状态
        if(member.email_checked == 1){
            itvEmail.setDrawableAndText(null,getString(R.string.personal_account_email));
            tvEmailStatus.setText(member.email);
            tvEmailStatus.setTextColor(getResources().getColor(R.color.base_color_9e));
        }else{
            // An unverified address on the member is stored as the pending verify address, which
            // the email dialogs and this row read later. When the member has no address, a pending
            // address saved earlier is still shown.
            if(!TextUtils.isEmpty(member.email)) PreferenceUtils.getInstance().setEmailVerify(member.email);
            if(!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())){
                tvEmailStatus.setText(String.format(getString(R.string.personal_account_email_need_check),PreferenceUtils.getInstance().getEmailVerify()));
            }else{
                tvEmailStatus.setText(R.string.personal_account_go_bind);
            }
        }

        // The phone row changes only when a number exists. For example, "13812345678" has
        // characters 3 to 5 replaced by four stars, giving "138****45678".
        if(!TextUtils.isEmpty(member.mobile)){
            StringBuilder builder = new StringBuilder(member.mobile);
            tvPhoneStatus.setText(builder.replace(3,6,"****").toString());
            tvPhoneStatus.setTextColor(getResources().getColor(R.color.base_color_9e));
        }

        if(member.qq_binded == 1){
            itvQq.setDrawableAndText(null,getString(R.string.personal_account_qq));
            tvQqStatus.setText(String.format(getString(R.string.personal_account_unbind_qq),member.qq_nickname));
        }else{
            tvQqStatus.setText(R.string.personal_account_go_bind);
        }

        // has_password decides whether the row offers editing or setting the password; the same
        // branch is repeated in loadAccountInfo.
        if(member.has_password == 1){
            itvPwd.setDrawableAndText(null,getString(R.string.login_password));
            tvPwdStatus.setText(getString(R.string.personal_account_password_edit));
        }else{
            tvPwdStatus.setText(R.string.dialog_ensure_go_setting);
        }
    }

    @Override
    public void onClick(View v) {
        // The phone row only shows a toast; no bind or unbind flow is started for it.
        switch (v.getId()) {
            case R.id.base_cancel:
                finish();
                break;
            case R.id.rl_bind_wechat:
                bindWechat();
                break;
            case R.id.rl_bind_phone:
                showToastResource(R.string.personal_account_phone_unbind_disabled);
                break;
            case R.id.rl_bind_email:
                bindEmail();
                break;
            case R.id.rl_bind_qq:
                bindOrUnbindQq();
                break;
            case R.id.rl_bind_pwd:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party authorization results come back through this callback, so they must be
        // forwarded before any own request code is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The password page reported success, so only has_password is copied from a fresh
        // user-info response, and the grade is redrawn.
        if(requestCode == REQUEST_CODE_RESET_PWD && resultCode == RESULT_OK)
            refreshAccountInfo(KEY_OPERATION_PWD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bindEmail and resetPassword set this flag before leaving for a dialog or web page. When
        // the check returns true on return, the grade, email and password rows are reloaded from
        // the server.
        if(PreferenceUtils.getInstance().consumeEditEmailPwdFlag()) loadAccountInfo();
    }

    /**
     * Fetches user info and copies security_level, email_checked, email and has_password into the
     * shared Member before saving it. Only the grade, password and email rows are redrawn; the
     * WeChat and QQ rows keep what refreshBindInfo drew.
     */
    private void loadAccountInfo(){
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.USER_INFO_URL, params, new ApiResponseCallback("用户信息(AccountSafe)") {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    JSONObject data = object.getJSONObject("data");

                    Member member = MemberManager.getInstance().getMember();
                    member.security_level = data.getString("security_level");
                    member.email_checked = data.getIntValue("email_checked");
                    member.email = data.getString("email");
                    member.has_password = data.getIntValue("has_password");

                    // Persist through MemberManager so other screens reading the Member see the
                    // new values.
                    MemberManager.getInstance().updateMember(member);

                    showSecurityLevel(member.security_level);
                    if(member.has_password == 1){
                        itvPwd.setDrawableAndText(null,getString(R.string.login_password));
                        tvPwdStatus.setText(getString(R.string.personal_account_password_edit));
                    }else{
                        tvPwdStatus.setText(R.string.dialog_ensure_go_setting);
                    }
                    if(member.email_checked == 1){
                        itvEmail.setDrawableAndText(null,getString(R.string.personal_account_email));
                        tvEmailStatus.setText(member.email);
                        tvEmailStatus.setTextColor(getResources().getColor(R.color.base_color_9e));
                    }else if(!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())){
                        tvEmailStatus.setText(String.format(getString(R.string.personal_account_email_need_check),PreferenceUtils.getInstance().getEmailVerify()));
                    }else{
                        tvEmailStatus.setText(R.string.personal_account_go_bind);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the UMShareAPI calls made during authorization and result forwarding.
        UMShareAPI.get( this ).release();
    }

    //绑定微信
    private void bindWechat(){
        Member member =  MemberManager.getInstance().getMember();
        // A bound WeChat account cannot be unbound here. An unbound one is authorized only when
        // the WeChat app is installed; otherwise a toast is shown.
        if(member.wechat_binded == 1){
            showToastResource(R.string.personal_account_wechat_unbind_disabled);
        }else{
            if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)){
                startOauth(ConstantApi.BIND_WECHAT_URL,SHARE_MEDIA.WEIXIN);
            } else{
                showToastResource(R.string.share_uninstall_wechat);
            }
        }
    }

    //绑定、解绑QQ
    private void bindOrUnbindQq(){
        Member member =  MemberManager.getInstance().getMember();
        // A bound QQ account needs confirmation in a two-button dialog; the unbind request is sent
        // only for result type -20000.
        if(member.qq_binded == 1){
            TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
            dialog.setContent(R.string.dialog_share_project_cancel, R.string.personal_account_ensure_unbind, R.string.personal_account_unbindqq_desc, R.string.personal_account_unbindqq_title,
                    getResources().getColor(R.color.base_black33), getResources().getColor(R.color.base_blue), getResources().getColor(R.color.base_black33));
            dialog.setResultListener(new PerformItemListener<String>() {
                @Override
                public void onItem(int type, String content) {
                    if(type == -20000){ //unbind qq
                        unbindQq();
                    }
                }
            });
            showDialog(dialog);
        }else{
           // Unbound QQ goes straight to authorization, with no install check as used for WeChat.
           startOauth(ConstantApi.BIND_QQ_URL,SHARE_MEDIA.QQ);
        }
    }

    /**
     * 绑定邮箱
     * 首先判断用户是否已经绑定邮箱，两种状态
     * 1. 绑定并且激活
     * 2. 绑定未激活
     */
    private void bindEmail() {
        Member member = MemberManager.getInstance().getMember();
        // A verified email is final here. Otherwise the reload flag is set first, so returning to
        // this screen refreshes the email row whichever branch runs.
        if(member.email_checked == 1){
            showToastResource(R.string.personal_account_email_unbind_disabled);
        }else{
            PreferenceUtils.getInstance().setEditEmailPwdFlag();
            // Without a password the email flow cannot start, so the user is offered the password
            // page instead.
            if (member.has_password == 1) sendEmailCode();
            else{
                TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
                dialog.setContent(R.string.dialog_share_project_cancel, R.string.dialog_ensure_go_setting,R.string.dialog_ensure_set_password_desc,R.string.dialog_ensure_set_pwd_title,
                        getResources().getColor(R.color.base_black33), getResources().getColor(R.color.base_blue), getResources().getColor(R.color.base_black33));
                dialog.setResultListener(new PerformItemListener<String>() {
                    @Override
                    public void onItem(int type, String content) {
                        if(type == -20000){ //去设置密码
                            resetPassword();
                        }
                    }
                });
                showDialog(dialog);
            }
        }
    }

    //发送验证邮箱请求
    private void sendEmailCode() {
        // With a stored pending address, the verification mail is re-requested for that address
        // and the verify dialog opens at once, without waiting for the server reply. With none,
        // the user is asked to enter an address.
        if(!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())){
            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("email",PreferenceUtils.getInstance().getEmailVerify());
            params.addFormDataPart("app","keti");

            // The callback overrides nothing, so the response gets only ApiResponseCallback's
            // default handling.
            HttpRequest.post(ConstantApi.RESEND_CHECK_EMAIL_URL, params, new ApiResponseCallback("发送邮箱验证码") {
            });

            showEmailVerifyDialog();
        }else{
            showBindEmailDialog();
        }
    }

    //显示激活邮箱对话框
    private void showEmailVerifyDialog() {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        // The address is highlighted from character 6 for its own length. For example, an
        // 11-character address colours characters 6 to 16 of the formatted text.
        dialog.setContentStyle(R.string.dialog_verify_email_left_btn, R.string.dialog_account_actived_ensure,
                TextStyleUtils.foregroundColorRange(String.format(getString(R.string.dialog_verify_email_desc),PreferenceUtils.getInstance().getEmailVerify()),
                        getResources().getColor(R.color.base_blue),6,6+PreferenceUtils.getInstance().getEmailVerify().length()),
                R.string.dialog_verify_email_title, getResources().getColor(R.color.base_black21),
                getResources().getColor(R.color.base_blue),getResources().getColor(R.color.base_black21));
        dialog.setResultListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int type, String content) {
                // Type -30000 reopens the bind dialog to enter a different address. Every result,
                // including that one, then redraws the email row from the stored pending address.
                if(type == -30000) showBindEmailDialog();
                if(!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())){
                    tvEmailStatus.setText(String.format(getString(R.string.personal_account_email_need_check),PreferenceUtils.getInstance().getEmailVerify()));
                }else{
                    tvEmailStatus.setText(R.string.personal_account_go_bind);
                }
            }
        });
        showDialog(dialog);
    }

    //显示邮箱绑定窗口
    private void showBindEmailDialog() {
        // Asks for an address. On result type -20000, content carries the entered address, which
        // is shown in a verify dialog built like showEmailVerifyDialog.
        BindEmailDialog dialog = new BindEmailDialog();
        dialog.setListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int type, String content) {
                if(type == -20000){
                    showToastResource(R.string.toast_email_code_sended);
                    TwoChoiceEnsureDialog emailVerifyDialog = new TwoChoiceEnsureDialog();
                    emailVerifyDialog.setContentStyle(R.string.dialog_verify_email_left_btn, R.string.dialog_account_actived_ensure,
                            TextStyleUtils.foregroundColorRange(String.format(getString(R.string.dialog_verify_email_desc),content),
                                    getResources().getColor(R.color.base_blue),6,6+content.length()),
                            R.string.dialog_verify_email_title, getResources().getColor(R.color.base_black21),
                            getResources().getColor(R.color.base_blue),getResources().getColor(R.color.base_black21));
                    emailVerifyDialog.setResultListener(new PerformItemListener<String>() {
                        @Override
                        public void onItem(int type, String content) {
                            // Type -30000 calls showBindEmailDialog again, so the user can loop
                            // through enter-address and verify dialogs any number of times.
                            if(type == -30000) showBindEmailDialog();
                            if(!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())){
                                tvEmailStatus.setText(String.format(getString(R.string.personal_account_email_need_check),PreferenceUtils.getInstance().getEmailVerify()));
                            }else{
                                tvEmailStatus.setText(R.string.personal_account_go_bind);
                            }
                        }
                    });
                    showDialog(emailVerifyDialog);
                }
            }
        });
        showDialog(dialog);
    }

    /**
     * 重置密码，跳转网页重置密码，
     * 重置密码完成之后，
     * 需要回调用户信息接口，判断是否已经设置了密码
     */
    private void resetPassword(){
        // Set the reload flag before leaving, so onResume refreshes the rows even if the page
        // returns without RESULT_OK.
        PreferenceUtils.getInstance().setEditEmailPwdFlag();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webview_title",getString(R.string.personal_account_reset_password));
        intent.putExtra("display_url",ConstantApi.FORGET_PASSWORD_URL);
        // Started for a result so that onActivityResult can match REQUEST_CODE_RESET_PWD and
        // re-read has_password.
        startActivityForResult(intent,REQUEST_CODE_RESET_PWD);
    }

    //启动授权
    private void startOauth(final String url , SHARE_MEDIA platform) {

        // QQ authorization is refused below API level 21 (Lollipop) with a toast, before any
        // dialog is shown.
        if(SHARE_MEDIA.QQ == platform && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            showToastResource(R.string.umeng_socialize_qq_version_error);
            return;
        }

        // The progress dialog stays up through authorization and the bind request. onError and
        // onCancel dismiss it, while onComplete leaves it for bindThirdParty's onFinish to close.
        DefaultProgressDialog defaultProgressDialog = new DefaultProgressDialog();
        defaultProgressDialog.setMessage(getString(R.string.network_executing));
        showDialog(defaultProgressDialog);

        final UMAuthListener listener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                bindThirdParty(map, url, platform);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (LoggerUtils.isDebugEnabled()) {
                    throwable.printStackTrace();
                }
                showToastResource(R.string.umeng_socialize_authorize_error);
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                dismissDialog();
            }
        };
        // Requests the user's profile from the platform. The returned map feeds bindThirdParty
        // together with the target bind URL.
        UMShareAPI.get(this).getPlatformInfo(this, platform, listener);
    }

    //绑定第三方平台
    private void bindThirdParty(final Map<String, String> map, final String url, final SHARE_MEDIA platform) {
        // Sends the platform's tokens and profile to the bind URL. map.get returns null for any
        // key the platform did not supply, and that value is passed on as-is.
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("openid", map.get("openid"));
        params.addFormDataPart("unionid", map.get("unionid"));
        params.addFormDataPart("expires_in", map.get("expires_in"));
        params.addFormDataPart("access_token", map.get("access_token"));
        params.addFormDataPart("refresh_token", map.get("refresh_token"));
        params.addFormDataPart("sex", map.get("gender"));
        params.addFormDataPart("city", map.get("city"));
        params.addFormDataPart("avatar", map.get("profile_image_url"));
        params.addFormDataPart("country", map.get("country"));
        params.addFormDataPart("province", map.get("province"));
        params.addFormDataPart("nickname", map.get("screen_name"));

        // The tag passed to the callback includes the platform name, for example "QQ" or "WEIXIN".
        HttpRequest.post(url, params, new ApiResponseCallback("绑定第三方平台:"+platform.toString()) {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    //绑定QQ
                    if(platform.toString().equals(SHARE_MEDIA.QQ.toString())){
                        Member member = MemberManager.getInstance().getMember();
                        member.qq_binded = 1;
                        member.qq_nickname = map.get("screen_name");
                        // The nickname is saved on the Member, so a later refreshBindInfo shows
                        // the same text as the row set below.
                        MemberManager.getInstance().updateMember(member);

                        tvQqStatus.setText( String.format( getString( R.string.personal_account_unbind_qq ), map.get( "screen_name" ) ) );
                        itvQq.setDrawableAndText(null,"QQ");
                    }else{     //绑定微信
                        Member member = MemberManager.getInstance().getMember();
                        member.wechat_binded = 1;
                        member.wechat_nickname = map.get("screen_name");
                        MemberManager.getInstance().updateMember(member);

                        tvWechatStatus.setText(map.get("screen_name"));
                        itvWechat.setDrawableAndText(null,getString(R.string.personal_account_wechat));
                    }
                    // The empty key copies no fields and only redraws the grade, which may change
                    // after binding.
                    refreshAccountInfo("");
                    showToast(getString(R.string.personal_account_bind_success));
                } else {
                    // When the server rejects the bind, the local platform authorization is
                    // deleted so the next attempt starts a fresh login. The server message is
                    // shown only when it is non-empty.
                    UMShareAPI.get(AccountSafeActivity.this).deleteOauth(AccountSafeActivity.this, platform,null);
                    if( !TextUtils.isEmpty( object.getString( "message" ) ) ){
                        showToast(object.getString( "message" ) );
                    }
                }
            }

            @Override
            public void onFailure(int code, String content) {
                // On network failure the authorization is also deleted, and the Member is left
                // unchanged.
                UMShareAPI.get(AccountSafeActivity.this).deleteOauth(AccountSafeActivity.this, platform,null);
                showToastResource(R.string.network_server_failure);
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, closing the progress dialog opened in startOauth.
                dismissDialog();
            }
        });

    }

    //解绑QQ
    private void unbindQq(){
        // Asks the server to unbind QQ. Only on success are the row reset and the Member's QQ
        // fields cleared and saved.
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.post(ConstantApi.UNBIND_QQ_URL, params, new ApiResponseCallback("解绑QQ") {
            @Override
            public void handleJson(JSONObject object) {
                // The grade refresh and the local unbind happen only when the server reports
                // success.
                if (!ConstantApi.isSuccess(object)) {
                    if( !TextUtils.isEmpty( object.getString( "message" ) ) ){
                        showToast(object.getString( "message" ) );
                    }
                    return;
                }
                // Started before the local update, so the grade reflects the server's state after
                // unbinding.
                refreshAccountInfo("");
                itvQq.setDrawableAndText(R.drawable.ic_account_info_not_input,getString(R.string.personal_account_qq));
                tvQqStatus.setText(R.string.personal_account_go_bind);

                Member member = MemberManager.getInstance().getMember();
                member.qq_binded = 0;
                member.qq_nickname = "";
                MemberManager.getInstance().updateMember(member);
                showToast(getString(R.string.personal_account_unbind_success));
            }

            @Override
            public void onFailure(int code, String content) {
                // On network failure the local QQ authorization is deleted, while the row and the
                // Member still show QQ as bound.
                UMShareAPI.get(AccountSafeActivity.this).deleteOauth(AccountSafeActivity.this, SHARE_MEDIA.QQ, null);
            }
        });
    }

    //更新用户信息(安全等级)
    private void refreshAccountInfo(final String where) {
        RequestParams params = ConstantApi.createRequestParams(AccountSafeActivity.this);
        HttpRequest.get(ConstantApi.USER_INFO_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    JSONObject data = object.getJSONObject("data");
                    String securityLevel = data.getString("security_level");

                    showSecurityLevel(securityLevel);

                    // The Member is only redrawn as the grade here; none of the rows besides the
                    // grade change, even when fields are copied.
                    Member member = MemberManager.getInstance().getMember();

                    if(KEY_OPERATION_PWD.equals(where)){
                        member.has_password = data.getIntValue("has_password");
                    }

                    if(KEY_OPERATION_EMAIL.equals(where)){
                        member.email_checked = data.getIntValue("email_checked");
                        member.email = data.getString("email");
                    }

                    // The Member is saved on every successful response, even when where matches
                    // neither key and nothing was changed.
                    MemberManager.getInstance().updateMember(member);
                }
            }
        });
    }
}
