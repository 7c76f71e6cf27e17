/*
 * Hosts one BaseFragment as the whole screen, all set up in onCreate: basic_single_frame is set as
 * the layout, a BaseFragment already in basic_view_frame is adopted, and otherwise the fragment
 * from getFragment is added there. Back finishes the activity only when no fragment is held or it
 * reports isFakeBarEnabled.
 */
package com.nortator.baselib.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nortator.baselib.R;
import com.nortator.baselib.fragment.BaseFragment;

/**
 * 到达子类的{@link #getFragment()}时，子类利用该Fragment进行初始化，准备数据
 * 也可以在{@link #createFragment()} 中实现
 */
public abstract class BasicFragmentActivity extends BaseActivity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_single_frame);
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.basic_view_frame);
        if (existing instanceof BaseFragment) {
            fragment = (BaseFragment) existing;
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.basic_view_frame, getFragment());
        fragmentTransaction.commit();
    }

    public final Fragment getFragment() {
        // Lazy and cached: createFragment runs at most once per instance, and not at all when a
        // restored fragment was adopted first.
        if (null == fragment) {
            fragment = createFragment();
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.isFakeBarEnabled()) {
            finish();
        }
    }

    protected abstract BaseFragment createFragment();
}
