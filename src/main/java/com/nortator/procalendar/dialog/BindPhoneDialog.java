/*
 * Binds a mobile number to the signed-in member in two steps: the user requests an SMS code, then
 * submits number and code together. One TextWatcher on both inputs decides after each edit which
 * of the get-code and confirm buttons are enabled and how the two dividers look. The
 * countDownTimer field is state shared by the send step, the watcher and onDestroyView: while it
 * is non-null the watcher leaves the get-code button alone. Results leave through
 * dismissWithResult: -10000 cancel, -20000 bound, -30000 merged and logged out, 818 relogin, 10
 * after a long press on the title.
 */
package com.nortator.procalendar.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.procalendar.R;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.LoginActivity;
import com.nortator.share.member.MemberIn;
import com.nortator.share.member.MemberManager;

public class BindPhoneDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    /**
     * Non-null only while the 60-second resend countdown runs; onFinish and onDestroyView set it
     * back to null.
     */
    private CountDownTimer countDownTimer = null;
    private AppCompatEditText phoneInput;
    private AppCompatEditText codeInput;
    private AppCompatButton confirmButton;
    private AppCompatTextView getCodeView;
    private AppCompatTextView tipText;
    /**
     * Each divider has two states: disabled with selection following focus during normal editing,
     * and enabled and unselected on the error paths through resetTopDivider and
     * resetBottomDivider.
     */
    private View dividerTop;
    private View dividerBottom;

    private AppCompatTextView loginLink;

    /**
     * Passed to dismissWithResult when the user takes the relogin link.
     */
    public static final int RESULT_CODE_RELOGIN = 818;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A failure to reach the window is swallowed so the layout is still inflated.
        try {
            //设置全透明背景
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){

        }

        View rootView = inflater.inflate(R.layout.dialog_bind_phone, container, false);
        tipText = rootView.findViewById(R.id.dialog_tip);
        phoneInput = rootView.findViewById(R.id.dialog_top);
        codeInput = rootView.findViewById(R.id.dialog_left);
        getCodeView = rootView.findViewById(R.id.dialog_right);

        dividerTop = rootView.findViewById(R.id.view_divide_top);
        dividerBottom = rootView.findViewById(R.id.view_divide_bottom);
        confirmButton = rootView.findViewById(R.id.dialog_bottom);
        loginLink = rootView.findViewById(R.id.tv_back_login);
        initReloginLink();

        dividerTop.setEnabled(false);
        dividerBottom.setEnabled(false);

        confirmButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(this);
        // A long press on the title clears the stored member and closes with result 10, with no
        // server call.
        rootView.findViewById(R.id.dialog_title).setOnLongClickListener(v -> {
            MemberManager.getInstance().clearMember();
            dismissWithResult(10);
            return true;
        });

        // Each focus change puts its divider back in the normal state, selected only while its
        // field has focus.
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            dividerTop.setEnabled(false);
            dividerTop.setSelected(hasFocus);
        });

        codeInput.setOnFocusChangeListener((v, hasFocus) -> {
            dividerBottom.setEnabled(false);
            dividerBottom.setSelected(hasFocus);
        });

        phoneInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    /**
     * Only the text from index 5 onward is tappable, blue and underlined; for a 12-character
     * string that is the last 7 characters. The string must be at least 5 characters long, or
     * setSpan throws.
     */
    private void initReloginLink() {
        String info = getString(R.string.dialog_bind_phone_to_relogin);
        SpannableString spannableString = new SpannableString(info);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                relogin();
            }
        }, 5, info.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_blue)), 5, info.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 5, info.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        loginLink.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // stops the tapped range from being tinted.
        loginLink.setMovementMethod(LinkMovementMethod.getInstance());
        loginLink.setHighlightColor(Color.TRANSPARENT);
    }

    private void relogin() {
        if (getActivity() == null) {
            return;
        }

        // The host must be a BaseMenuActivity, since it is cast without a check. The logout
        // request is sent without waiting for its reply. Local preferences and member data are
        // cleared at once, before the login screen opens with request code 3003 and the
        // mobile-login flag.
        BaseMenuActivity menuActivity = (BaseMenuActivity) getActivity();
        menuActivity.loginRefreshPending = true;
        RequestParams params = ConstantApi.createRequestParams(menuActivity);
        HttpRequest.post(ConstantApi.LOGOUT_URL, params, new ApiResponseCallback("退出登录"));
        PreferenceUtils.getInstance().clear2();
        MemberManager.getInstance().clearMember();
        Intent intent = new Intent(menuActivity, LoginActivity.class);
        intent.putExtra("use_mobile_login", true);
        startActivityForResult(intent, 3003);
        dismissWithResult(RESULT_CODE_RELOGIN);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_close == v.getId()) {
            //取消
            dismissWithResult(-10000);
            return;
        }

        if (R.id.dialog_bottom == v.getId() && getActivity() != null) {
            //确定
            if (DoubleUtils.isDoubleClick()) return;

            final String phoneNum = phoneInput.getText().toString().trim();
            // The code is not checked here; the watcher enables the confirm button only once the
            // code field is non-empty.
            String verifyCode = codeInput.getText().toString().trim();

            if (!CharUtils.isMobile(phoneNum)) {
                resetTopDivider();
                tipText.setTextColor(getResources().getColor(R.color.base_red_04134));
                tipText.setText(R.string.dialog_bind_phone_error_phone);
                return;
            }

            RequestParams params = ConstantApi.createRequestParams((BaseActivity) getActivity());
            // The unionid part comes from the member's wx_union_id value and is sent next to the
            // entered number and code.
            params.addFormDataPart("unionid", MemberManager.getInstance().getString2("wx_union_id"));
            params.addFormDataPart("mobile", phoneNum);
            params.addFormDataPart("code", verifyCode);

            HttpRequest.post(ConstantApi.BIND_MOBILE_URL, params, new ApiResponseCallback("绑定手机") {
                @Override
                public void handleJson(JSONObject returnObj) {
                    // data is read before the success check and is used in both branches; a refusal
                    // may come without it.
                    JSONObject dataObj = returnObj.getJSONObject("data");
                    if (ConstantApi.isSuccess(returnObj)) {
                        //是否需要重新登录(当前账号与要合并到的账号有区别，需要退出当前账号)
                        if (dataObj.containsKey("user")) {
                            MemberIn memberIn = dataObj.toJavaObject(MemberIn.class);
                            MemberManager.getInstance().saveNewMember(memberIn.getUser());
                        }
                        // With is_merge equal to 1, the logout request is sent, local data is
                        // cleared and the dialog closes with -30000. The return skips the mobile
                        // update below, because that member has just been cleared.
                        int isMerge = dataObj.getIntValue("is_merge");
                        if (getActivity() != null && isMerge == 1) {
                            RequestParams params = ConstantApi.createRequestParams((BaseActivity) getActivity());
                            HttpRequest.post(ConstantApi.LOGOUT_URL, params, new ApiResponseCallback("退出登录"));
                            PreferenceUtils.getInstance().clear2();
                            MemberManager.getInstance().clearMember();
                            dismissWithResult(-30000);
                            return;
                        }

                        // Marks the local member as verified, with its number, without fetching it again.
                        MemberManager.getInstance().getMember().mobile_checked = 1;
                        MemberManager.getInstance().getMember().mobile = phoneNum;
                        dismissWithResult(-20000);
                    } else {
                        // Only code -1 with is_phone_binded 1 counts as already bound: the error
                        // goes to the number row and the relogin link appears. Any other refusal,
                        // such as code -1 without that flag, marks the code row and shows the
                        // server message.
                        if (returnObj.getIntValue("code") == -1) {
                            if (dataObj != null && dataObj.getIntValue("is_phone_binded") == 1) {
                                //已经绑定过了
                                resetTopDivider();
                                if (getActivity() != null) {
                                    SoftinputUtils.hideSoftInput(getActivity(), codeInput);
                                }
                                tipText.setTextColor(tipText.getResources().getColor(R.color.base_red_04134));
                                tipText.setText(returnObj.getString("message"));
                                loginLink.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        resetBottomDivider();
                        tipText.setTextColor(tipText.getResources().getColor(R.color.base_red_04134));
                        tipText.setText(returnObj.getString("message"));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // A network or server failure only shows a toast; the entered values and tip
                    // text stay as they were.
                    showToast(R.string.network_server_failure);
                }
            });
            return;
        }

        // The number is checked again here because the button's enabled state follows edits and
        // focus, not this tap.
        if (R.id.dialog_right == v.getId() && getActivity() != null) {
            //发验证码
            if (DoubleUtils.isDoubleClick()) return;

            String phoneNum = phoneInput.getText().toString().trim();
            if (!CharUtils.isMobile(phoneNum)) {
                resetTopDivider();
                tipText.setTextColor(getResources().getColor(R.color.base_red_04134));
                tipText.setText(R.string.dialog_bind_phone_error_phone);
                return;
            }

            //防止重复点击
            if (!getCodeView.isEnabled()) {
                return;
            }

            // Disabled before the request so further taps are ignored until the reply. Success
            // keeps it off for the countdown and a network failure turns it back on. A refusal
            // leaves it off until a later edit of the number, made while that field has focus,
            // re-enables it through afterTextChanged.
            getCodeView.setEnabled(false);
            RequestParams params = ConstantApi.createRequestParams((BaseActivity) getActivity());
            params.addFormDataPart("mobile", phoneNum);
            HttpRequest.get(ConstantApi.MOBILE_CODE_URL, params, new ApiResponseCallback("获取验证码") {
                @Override
                public void handleJson(JSONObject returnObj) {
                    if (ConstantApi.isSuccess(returnObj) && getActivity() != null) {
                        ((BaseActivity) getActivity()).showIconToastResource(R.string.dialog_bind_verify_code_sended, R.drawable.ic_toast_success);
                        startCountDown();
                    } else {
                        if (getActivity() != null) {
                            SoftinputUtils.hideSoftInput(getActivity(), codeInput);
                        }
                        resetTopDivider();
                        // A refused send marks the number row, reveals the relogin link and uses
                        // the server message as the tip.
                        loginLink.setVisibility(View.VISIBLE);
                        tipText.setTextColor(tipText.getResources().getColor(R.color.base_red_04134));
                        tipText.setText(returnObj.getString("message"));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // The activity check skips all view updates once the dialog is detached.
                    if (getActivity() != null) {
                        getCodeView.setEnabled(true);
                        ((BaseActivity) getActivity()).showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                }
            });
        }
    }

    private void startCountDown() {
        // Counts 60 seconds in 1-second ticks; each tick shows the whole seconds left by integer
        // division, so 59,400 ms remaining shows 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                getCodeView.setText(String.format(getString(R.string.dialog_bind_phone_countdown), seconds));
            }

            @Override
            public void onFinish() {
                getCodeView.setText(R.string.dialog_bind_phone_get_code_again);
                getCodeView.setEnabled(true);
                // Clearing the field lets afterTextChanged enable the button again on later edits.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private void resetTopDivider() {
        dividerTop.setSelected(false);
        dividerTop.setEnabled(true);
    }

    private void resetBottomDivider() {
        dividerBottom.setSelected(false);
        dividerBottom.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        //校验自己的输入，修改状态
        String phoneNum = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        tipText.setTextColor(getResources().getColor(R.color.base_gray_99));
        tipText.setText(R.string.dialog_bind_phone_num_desc);

        // An 11-character valid number enables get-code only when no countdown is running and the
        // number field has focus. Confirm is enabled only if some code is typed.
        if (phoneNum.length() == 11 && CharUtils.isMobile(phoneNum)) {
            if (countDownTimer == null) {
                if (phoneInput.isFocused()){
                    getCodeView.setEnabled(true);
                }
                dividerBottom.setEnabled(false);
            }
            if (code.length() > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else if (phoneNum.length() == 11 && !CharUtils.isMobile(phoneNum)) {
            //已满11位但不是有效手机号
            resetTopDivider();
            getCodeView.setEnabled(false);
            tipText.setTextColor(getResources().getColor(R.color.base_red_04134));
            tipText.setText(R.string.dialog_bind_phone_error_phone);
            return;
        } else {
            // Any other length, such as 10 characters, disables both buttons.
            getCodeView.setEnabled(false);
            confirmButton.setEnabled(false);
        }

        // Finally, the focused field's divider returns to the normal selected look.
        if (phoneInput.isFocused()) {
            dividerTop.setEnabled(false);
            dividerTop.setSelected(true);
        }
        if (codeInput.isFocused()) {
            dividerBottom.setEnabled(false);
            dividerBottom.setSelected(true);
        }

    }

    @Override
    public void onDestroyView() {
        // Cancels a running countdown so its ticks stop writing to views of the destroyed layout.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }
}
