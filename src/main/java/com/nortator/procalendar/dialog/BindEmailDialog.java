/*
 * Asks for an email address, checks its format locally, then posts it to the bind-email endpoint
 * so the server sends a verification mail. On success the address is saved to preferences, handed
 * to the listener and reported with -20000. The dialog does not dismiss itself on that path, so
 * the listener decides what follows. The close button cancels with -10000.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.procalendar.R;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;

public class BindEmailDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Text for the description line; setDescResId has to run before onCreateView to take effect,
     * because the resource is applied only there.
     */
    private int descResId = R.string.dialog_input_bind_email_desc;

    private AppCompatEditText emailInput;
    private PerformItemListener<String> listener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bind_email, container, false);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(this);
        emailInput = rootView.findViewById(R.id.base_center);
        rootView.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        // Prefills the last address that was sent a verification mail, so reopening the dialog
        // keeps the earlier entry.
        if (!TextUtils.isEmpty(PreferenceUtils.getInstance().getEmailVerify())) {
            emailInput.setText(PreferenceUtils.getInstance().getEmailVerify());
        }
        AppCompatTextView descText = rootView.findViewById(R.id.dialog_center);
        descText.setText(descResId);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    public void setListener(PerformItemListener listener) {
        this.listener = listener;
    }

    public void setDescResId(@StringRes int descResId) {
        this.descResId = descResId;
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_close == v.getId()) {
            //取消
            dismissWithResult(-10000);
            return;
        }

        // The activity check guards the BaseActivity cast below, which the request parameters
        // need.
        if (R.id.dialog_bottom == v.getId() && getActivity() != null) {
            //验证邮箱
            final String email = emailInput.getText().toString().trim();
            // A malformed address stops here without any request; the keyboard is hidden before
            // the toast is shown.
            if (!CharUtils.isEmail(email)) {
                SoftinputUtils.hideSoftInput(getActivity(), emailInput);
                showToast("请输入正确的邮箱");
                return;
            }

            RequestParams params = ConstantApi.createRequestParams((BaseActivity) getActivity());
            params.addFormDataPart("email", email);
            params.addFormDataPart("app", "keti");
            // The request carries the address plus a fixed app value alongside the shared
            // parameters from createRequestParams.
            HttpRequest.post(ConstantApi.BIND_EMAIL_URL, params, new ApiResponseCallback("发送邮箱验证码") {
                @Override
                public void handleJson(JSONObject returnObj) {
                    // The listener must be set before a request can succeed, because this branch
                    // calls it without a null check. A refusal shows the server's own message
                    // instead, and a transport failure shows a fixed network string.
                    if (ConstantApi.isSuccess(returnObj)) {
                        //邮件已发送
                        PreferenceUtils.getInstance().setEmailVerify(email);
                        listener.setItem(email);
                        listener.perform(-20000);
                    } else {
                        showToast(returnObj.getString("message"));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showToast(R.string.network_server_failure);
                }
            });
        }
    }
}
