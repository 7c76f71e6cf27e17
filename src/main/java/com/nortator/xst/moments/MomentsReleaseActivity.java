/*
 * Hosts a MomentsReleaseFragment in an activity with a tinted status bar, passing the intent's
 * "data" string to the fragment as its "release" argument.
 */
package com.nortator.xst.moments;

import android.os.Bundle;

import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BasicFragmentActivity;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.xst.R;

/**
 * @描述 学友圈发布
 */
public class MomentsReleaseActivity extends BasicFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with base_status_bar at an alpha of 0.
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.base_status_bar),
                0);
    }

    @Override
    protected BaseFragment createFragment() {
        Bundle bundle = new Bundle();
        // A missing "data" extra puts null under "release".
        bundle.putString("release", getIntent().getStringExtra("data"));
        MomentsReleaseFragment fragment = new MomentsReleaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
