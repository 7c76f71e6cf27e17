/*
 * Activity without a toolbar whose whole content is one BaseFragment: onCreate calls
 * initFragmentView, which sets basic_single_frame, adopts a BaseFragment already in base_frame, or
 * else adds the one getFragment obtains from createFragment and caches.
 */
package com.nortator.baselib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nortator.baselib.R;
import com.nortator.baselib.fragment.BaseFragment;

public abstract class BaseFragmentActivity extends BaseActivity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentView();
    }

    /**
     * 初始化fragment View
     */
    protected void initFragmentView() {
        setContentView(R.layout.basic_single_frame);
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.base_frame);
        if (existing instanceof BaseFragment) {
            fragment = (BaseFragment) existing;
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.base_frame, getFragment());
        fragmentTransaction.commit();
    }

    protected abstract BaseFragment createFragment();

    public final Fragment getFragment() {
        if (fragment == null) {
            fragment = createFragment();
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Back finishes only when no fragment is held or it reports isFakeBarEnabled; super is not
        // called, so otherwise back does nothing here.
        if (fragment == null || fragment.isFakeBarEnabled()) {
            finish();
        }
    }
}
