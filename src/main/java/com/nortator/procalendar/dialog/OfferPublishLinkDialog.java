/*
 * Lets the user enter a publicity link for a subject and submit it with the subId set by setSubId.
 * The bottom button checks that the trimmed input is non-empty and passes CharUtils.isUrl, then
 * posts it. On a success response the dialog dismisses with -20000; otherwise it shows the server
 * message or a network-failure toast and stays open. The close icon dismisses with -10000, and
 * taps outside never close it.
 */
package com.nortator.procalendar.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.R;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;

/**
 * <p>Desc: 提供立项公示链接   </p>
 *
 */

public class OfferPublishLinkDialog extends BaseDialog implements View.OnClickListener {

    private AppCompatEditText linkInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offer_publish_link, container, false);

        linkInput = view.findViewById(R.id.dialog_center);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the close icon or a successful submit can dismiss this dialog.
        getDialog().setCanceledOnTouchOutside(false); // 点击边缘是否可以关闭

        return view;
    }

    @Override
    public int getWindowWidth() {
        // Fixed width of 300dp, converted to pixels for the current screen density.
        return CharUtils.dpToPx(getActivity(), 300f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.dialog_close == id) {
            dismissWithResult(-10000);
            return;
        }

        // The activity is needed for toasts and as the request context, so nothing happens once
        // the fragment is detached.
        if(R.id.dialog_bottom == id && getActivity() != null) {
            // Trimming means input made only of spaces counts as empty, and surrounding spaces are
            // not sent.
            String link = linkInput.getText().toString().trim();
            BaseActivity activity = (BaseActivity) getActivity();
            if(TextUtils.isEmpty(link)) {
                activity.showToast("链接不能为空");
                return;
            }

            if(!CharUtils.isUrl(link)) {
                activity.showToast("链接格式有误，请检查");
                return;
            }

            // 提交链接
            RequestParams paramsSubmitLink = ConstantApi.createRequestParams((HttpCycleContext) getActivity());
            paramsSubmitLink.addFormDataPart("sub_id", subId);
            paramsSubmitLink.addFormDataPart("link", link);
            HttpRequest.post(ConstantApi.SUBJECT_SUBMIT_PUBLISH_LINK_URL, paramsSubmitLink, new ApiResponseCallback("提供立项公示") {
                @Override
                public void handleJson(JSONObject object) {
                    // On success the dialog closes; otherwise a non-empty server "message" is
                    // shown and the dialog stays open for another attempt.
                    if(ConstantApi.isSuccess(object)) {
                        OfferPublishLinkDialog.this.dismissWithResult(-20000);
                        return;
                    }
                    String msg = object.getString("message");
                    if(!TextUtils.isEmpty(msg)) {
                        OfferPublishLinkDialog.this.showToast(msg);
                    }
                }

                @Override
                public void onFailure(int retrofitCode, String message) {
                    // The failure toast is shown only when the host is a BaseActivity.
                    if(OfferPublishLinkDialog.this.getActivity() != null
                            && OfferPublishLinkDialog.this.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) OfferPublishLinkDialog.this.getActivity()).showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                }
            });
        }
    }

    /**
     * Subject id sent as "sub_id"; must be set before the bottom button is tapped.
     */
    private String subId;

    public void setSubId(String subId) {
        this.subId = subId;
    }
}
