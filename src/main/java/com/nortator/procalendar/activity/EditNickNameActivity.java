/*
 * Lets the user set their real name. The current name from MemberManager fills the input.
 * Confirming requires a non-empty value that passes CharUtils.isRealName, then asks again in a
 * dialog before posting the name to the server. On success the cached Member is updated and the
 * caller gets RESULT_OK. On a rejected reply, loadUserInfo reloads the profile, and the server's
 * confirm_name decides whether the screen closes or shows a failure.
 */
package com.nortator.procalendar.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.R;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;

/**
 * 修改姓名
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {

    // 昵称输入框
    private AppCompatEditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);

        // 状态栏染色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        nicknameEdit = findViewById(R.id.base_center);
        String hasName =  MemberManager.getInstance().getNickname();
        if(!TextUtils.isEmpty(hasName)){
            nicknameEdit.setText(hasName);
            // Places the cursor after the prefilled name so that typing appends to it.
            nicknameEdit.setSelection(hasName.length());
        }

        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            finish();

        } else if (R.id.base_ensure == v.getId()) {
            // Surrounding spaces are removed before the checks, so input made only of spaces
            // counts as empty.
            final String nickname = nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                showIconToastResource(R.string.personal_name_not_empty, R.drawable.ic_toast_failed);
                return;
            }

            // Input that fails CharUtils.isRealName gets the real-name prompt, and no request is sent.
            if (!CharUtils.isRealName(nickname)) {
                showIconToast("请输入您的真实姓名", R.drawable.ic_toast_failed);
                return;
            }

            TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
            dialog.setResourceStyle(R.string.dialog_ensure_name_leftbutton,
                    R.string.dialog_ensure_name_rightbutton,
                    R.string.dialog_ensure_name_desc,
                    R.string.dialog_ensure_name_titile,
                    getResources().getColor(R.color.base_black33),
                    getResources().getColor(R.color.base_blue),
                    getResources().getColor(R.color.base_black33));

            // Only the dialog's confirm code sends the request; any other code does nothing here.
            dialog.setResultListener(requestCode -> {
                        // 点击了确认按钮
                        if (requestCode == -20000) {
                            // The request parameters come from ConstantApi.createRequestParams,
                            // with the new name added as a form field.
                            RequestParams params = ConstantApi.createRequestParams(this);
                            params.addFormDataPart("nickname", nickname);
                            HttpRequest.post(ConstantApi.UPDATE_NICK_NAME_URL,
                                    params, new ApiResponseCallback("修改姓名") {
                                        @Override
                                        public void handleJson(JSONObject response) {
                                            if(ConstantApi.isSuccess(response)){

                                                // Mirrors the server change locally and sets
                                                // confirm_name to 1, so the cached member matches
                                                // what a later profile load would return.
                                                Member member = MemberManager.getInstance().getMember();
                                                member.nickname = nickname;
                                                member.confirm_name = 1;
                                                MemberManager.getInstance().updateMember(member);

                                                setResult(RESULT_OK);
                                                finish();
                                            }else{
                                                // A non-success reply fetches the profile again, and
                                                // that reply decides which message the user sees.
                                                loadUserInfo();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String msg) {
                                            // Transport failures only show a toast and leave the
                                            // screen open with the typed name.
                                            showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                                        }
                                    });
                        }
                    });
            showDialog(dialog);
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.USER_INFO_URL,
                params, new ApiResponseCallback("") {
                    @Override
                    public void handleJson(JSONObject response) {
                        if (ConstantApi.isSuccess(response)) {
                            // Every field below overwrites the cached member. fastjson's
                            // getIntValue yields 0 for a missing key, so absent flags are stored
                            // as 0.
                            JSONObject dataJson = response.getJSONObject("data");

                            int is_activate, bind_mobile;
                            is_activate = dataJson.getIntValue("is_activated");
                            bind_mobile = dataJson.getIntValue("mobile_checked");

                            Member member = MemberManager.getInstance().getMember();
                            member.is_activated = is_activate;
                            member.mobile_checked = bind_mobile;

                            member.nickname = dataJson.getString("nickname");
                            member.qq_nickname = dataJson.getString("qq_nickname");
                            member.qq_binded = dataJson.getIntValue("qq_binded");
                            member.wechat_binded = dataJson.getIntValue("wechat_binded");
                            member.wechat_nickname = dataJson.getString("wechat_nickname");
                            member.security_level = dataJson.getString("security_level");
                            member.email_checked = dataJson.getIntValue("email_checked");
                            member.has_password = dataJson.getIntValue("has_password");
                            member.school_name = dataJson.getString("school_name");
                            member.confirm_name = dataJson.getIntValue("confirm_name");
                            MemberManager.getInstance().updateMember(member);

                            // A confirm_name of 1 from the server means the name was already
                            // confirmed. The screen then reports RESULT_OK and closes after one
                            // second. Otherwise it stays open with a failure toast.
                            if (dataJson.getIntValue("confirm_name") == 1){
                                showIconToast("您已修改过名字，不可再次修改", R.drawable.ic_toast_failed);
                                nicknameEdit.postDelayed(() -> {
                                    setResult(RESULT_OK);
                                    finish();
                                }, 1000);
                            }else{
                                showIconToast("修改名字失败", R.drawable.ic_toast_failed);
                            }

                        }
                    }
                });
    }
}
