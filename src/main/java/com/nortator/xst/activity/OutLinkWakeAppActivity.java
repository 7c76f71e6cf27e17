/*
 * Handles an incoming external link: it logs the launching intent's data string when debug logging
 * is on, passes it to AppRouterUtil.openUrl unless null, and then finishes. Any exception during
 * routing is printed and the activity still finishes.
 */
package com.nortator.xst.activity;

import android.net.Uri;
import android.os.Bundle;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.xst.util.AppRouterUtil;

public class OutLinkWakeAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        try {
            handleOutLink(uri);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void handleOutLink(Uri uri) {
        if (LoggerUtils.isDebugEnabled())
            LoggerUtils.logRaw("外链点击 ： " + getIntent().getDataString() + " --");
        if (getIntent().getDataString() != null)
            AppRouterUtil.openUrl(getIntent().getDataString(), this);
        finish();
    }


}
