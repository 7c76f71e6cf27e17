/*
 * Upgrade prompt screen whose confirm button starts the Beta.checkUpgrade() check and whose cancel
 * button closes it.
 */
package com.nortator.xst.activity;

import android.os.Bundle;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.xst.R;
import com.tencent.bugly.beta.Beta;

/**
 * 版本升级提示页，确认后检查升级，否则关闭
 */
public class UpgradingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_upgrading);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm keeps this screen open while checking; the only other view with this listener,
        // base_cancel, finishes it.
        if (R.id.dialog_right == v.getId()) {
            Beta.checkUpgrade();
        } else {
            finish();
        }
    }
}
