/*
 * Toolbar activity whose content is one BaseFragment rather than a view: createContentView is
 * sealed to return null, and initContent adds the fragment from createFragment to base_frame or
 * adopts a BaseFragment already there. The cached fragment decides whether back and the toolbar
 * icon finish the activity.
 */
package com.nortator.baselib.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.R;
import com.nortator.baselib.fragment.BaseFragment;

/**
 * 包含了状态栏和ToolBar的Activity
 * 子类通过
 *
 * @see # createFragment() 方法
 * 来实现具体的View
 */
public abstract class BaseBarFragmentActivity extends BaseBarActivity {
    private BaseFragment fragment;

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           ViewGroup container) {
        return null;
    }

    protected abstract BaseFragment createFragment();

    @Override
    protected void initContent() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.base_frame);
        // A restored fragment is reused, so recreation does not add a second one.
        if (existing instanceof BaseFragment) {
            fragment = (BaseFragment) existing;
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.base_frame, getFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onNavigateBack() {
        // With a fragment that does not report isFakeBarEnabled, both navigation and back are
        // ignored here.
        if (fragment == null || fragment.isFakeBarEnabled()) {
            super.onNavigateBack();
        }
    }

    public final BaseFragment getFragment() {
        if (fragment == null) {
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
}
