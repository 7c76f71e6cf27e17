/*
 * Hosts the detail fragment for one moment whose id arrives in the data extra, as sent by
 * XstMessageMomentActivity.onItemClick.
 */
package com.nortator.xst.activity;

import android.text.TextUtils;

import com.nortator.baselib.activity.BaseBarFragmentActivity;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.xst.moments.TimelineMomentsItemFragment;

public class XstMessageMomentItemActivity extends BaseBarFragmentActivity {
    @Override
    protected BaseFragment createFragment() {
        String data = getIntent().getStringExtra("data");
        // Without an id the activity finishes, but createFragment must still return a fragment, so
        // it returns a plain BaseFragment.
        if (TextUtils.isEmpty(data)){
            finish();
            return new BaseFragment();
        }else {
            TimelineMomentsItemFragment fragment = new TimelineMomentsItemFragment();
            fragment.init(data);
            return fragment;
        }
    }
}
