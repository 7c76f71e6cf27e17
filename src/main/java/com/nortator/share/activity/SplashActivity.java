/*
 * Shows the splash layout and starts DownloadResourceService, then after a 1500 ms delay opens
 * HomePageActivity and finishes itself so back does not return here.
 */
package com.nortator.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.service.DownloadResourceService;
import com.nortator.xst.R;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xst_splash);
        startService(new Intent(this, DownloadResourceService.class));
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, HomePageActivity.class));
            finish();
        }, 1500);
    }
}
