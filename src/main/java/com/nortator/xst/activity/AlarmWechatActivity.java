/*
 * Shows a static page whose bottom button copies a fixed account name to the clipboard and
 * confirms with a toast. onClick handles only that button and passes every other click to the
 * parent, so the parent's handling stays in place for all other views.
 */
package com.nortator.xst.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.xst.R;

/**
 * 微信上课提醒：关注「学术通」公众号，在微信中收到上课提醒
 */
public class AlarmWechatActivity extends XstTitlebarActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.alarm_wechat_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_xst_alarm_wechat, container, false);
        view.findViewById(R.id.base_bottom).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_bottom == v.getId()) {
            copyAccountName();
            return;
        }
        super.onClick(v);
    }

    /**
     * 复制公众号名称
     */
    private void copyAccountName() {
        // The copied text is a fixed literal, not read from resources or from the server.
        CharUtils.copyToClipboard(this, "example_official_account");
        showToast("已成功复制到剪贴板");
    }
}
