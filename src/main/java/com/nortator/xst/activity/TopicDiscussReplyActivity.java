/*
 * Collects a reply to a topic and hands it back to the caller as an activity result rather than
 * posting it. The title shows the "title" extra for a plain reply, or names the person being
 * answered from "at_name". Sending first has the server check the trimmed text. On success the
 * result carries at_id, at_name and the URL-encoded content.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 回复课题信息
 */
public class TopicDiscussReplyActivity extends XstTitlebarActivity implements TextWatcher{

    private AppCompatEditText inputEdit;
    /**
     * Id and name of the person being replied to, read from the intent and returned unchanged in
     * the result.
     */
    private String atId;
    private String atName;

    @Override
    protected String getTitleText() {
        return getString(R.string.dialog_express_opnion);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.activity_xst_express_opinion, container,false);
        atName = getIntent().getStringExtra("at_name");
        atId = getIntent().getStringExtra("at_id");
        AppCompatTextView title = contentView.findViewById(R.id.base_top);
        // Only when both at_name and at_id are empty is the given title shown; otherwise the reply
        // title is formatted with atName, even if only at_id was supplied.
        if(TextUtils.isEmpty(atName) && TextUtils.isEmpty(atId)) {
            title.setText(getIntent().getStringExtra("title"));
        } else {
            title.setText(String.format(getString(R.string.reply_topic_title), atName));
        }
        inputEdit = contentView.findViewById(R.id.base_center);
        View sendButton = contentView.findViewById(R.id.base_bottom);
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if(R.id.base_bottom == v.getId()) {
            String content = inputEdit.getText().toString().trim();
            // Whitespace-only input can enable the button, but it is rejected here after trimming.
            if(TextUtils.isEmpty(content)){
                showToast("发表的内容不能为空");
                return;
            }
            RequestParams requestParams = ConstantApi.createRequestParams(this);
            requestParams.addFormDataPart("content", content);
            // The content is checked on the server; a success response returns it to the caller,
            // and a failure shows the server's message and keeps the screen open.
            HttpRequest.post(ConstantApi.CHECK_CONTENT_INVALID_URL, requestParams,
                    new ApiResponseCallback("") {
                        @Override
                        public void onSuccess(JSONObject object) {
                            if(ConstantApi.isSuccess(object)) {
                                Intent intent = new Intent();
                                intent.putExtra("at_id", atId);
                                intent.putExtra("at_name", atName);
                                try {
                                    // URLEncoder encodes the text as UTF-8, turning a space into
                                    // "+"; for example, "a b" becomes "a+b". UTF-8 is always
                                    // supported, so the catch does not run in practice.
                                    String url = URLEncoder.encode(content, "utf-8");
                                    if(LoggerUtils.isDebugEnabled()) {
                                        LoggerUtils.logRaw(url);
                                    }
                                    intent.putExtra("at_content", url);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The result is set even if encoding failed, and at_content is
                                // then absent.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast(object.getString("message"));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                        }
                    });
        } else {
            // Other clicks go to the parent class handler.
            super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button is enabled for any non-empty, untrimmed text.
        findViewById(R.id.base_bottom).setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
