/*
 * Collects a result-publication link for one competition and posts it to the server. The caller
 * sets the competition id before the submit button is tapped. onClick checks that the trimmed link
 * is non-empty and a valid URL, then sends the id and the link as form fields. A success response
 * dismisses with -20000, and an error response shows the server message if there is one and keeps
 * the dialog open. A network failure shows an error toast, and the close button dismisses with
 * -10000.
 */
package com.nortator.xst.dialog;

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

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;

/**
 * 提供竞赛公示链接对话框
 */
public class OfferCompetitionPublishLinkDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Sent as the competition_id form field; it is read only on submit, so it can be set at any
     * time before that tap.
     */
    private String competitionId;
    private AppCompatEditText linkInput;

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offer_publish_link, container, false);
        // The center view in this layout is the editable link field.
        linkInput = view.findViewById(R.id.dialog_center);

        //关闭按钮
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        ((TitleTextView) view.findViewById(R.id.dialog_title)).setText("竞赛结果公示链接");
        // Transparent window background, and outside taps do not cancel, so a stray tap cannot
        // drop the typed link.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public int getWindowWidth() {
        return CharUtils.dip2px(getActivity(), 300);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_close == v.getId()) {
            dismissWithResult(-10000);
        } else if (R.id.dialog_bottom == v.getId()) {
            // The activity is needed for toasts and as the request context; if the dialog is
            // detached, the tap is ignored.
            if (getActivity() == null) {
                return;
            }
            // Trimmed, so a link of only spaces counts as empty.
            String link = linkInput.getText().toString().trim();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (TextUtils.isEmpty(link)) {
                baseActivity.showToast("链接不能为空");
                return;
            }
            // This runs after the empty check, so an empty field and a malformed link each get
            // their own message.
            if (!CharUtils.isUrl(link)) {
                baseActivity.showToast("链接格式有误，请检查");
                return;
            }
            //提交链接
            RequestParams requestParams = ConstantApi.createRequestParams((HttpCycleContext) getActivity());
            // Both values go out as form data; competitionId is sent as it was set, with no check
            // here.
            requestParams.addFormDataPart("competition_id", competitionId);
            requestParams.addFormDataPart("link", link);
            // The callback runs after the response arrives, so it reaches the dialog through the
            // outer instance rather than captured views.
            HttpRequest.post(ConstantApi.COMPETITION_SUBMIT_PUBLISH_LINK_URL, requestParams, new ApiResponseCallback("提供竞赛公示") {
                @Override
                public void handleJson(JSONObject jsonObject) {
                    // Only a success response closes the dialog; otherwise it stays open so the
                    // link can be corrected and sent again.
                    if (ConstantApi.isSuccess(jsonObject)) {
                        OfferCompetitionPublishLinkDialog.this.dismissWithResult(-20000);
                    } else {
                        // A missing or empty message shows no toast, so such a failure stays
                        // silent.
                        String message = jsonObject.getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            OfferCompetitionPublishLinkDialog.this.showToast(message);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // The activity is checked again because it may be gone by the time the request
                    // fails; the toast shows only when the host is a BaseActivity.
                    if (OfferCompetitionPublishLinkDialog.this.getActivity() != null
                            && OfferCompetitionPublishLinkDialog.this.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) OfferCompetitionPublishLinkDialog.this.getActivity())
                                .showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                }
            });
        }
    }
}
