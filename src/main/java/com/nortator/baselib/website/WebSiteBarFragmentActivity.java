/*
 * Hosts a single page fragment in the base_frame container and titles the screen from the
 * EXTRA_TITLE intent extra. getFragment creates the fragment lazily. By default it builds a
 * WebSiteFragment whose arguments copy the title, URL and parameter bundle from the intent. Back
 * presses go to the fragment first, so the page's web history is stepped through before the screen
 * closes.
 */
package com.nortator.baselib.website;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.nortator.baselib.R;
import com.nortator.baselib.activity.BaseBarActivity;
import com.nortator.baselib.fragment.BaseFragment;

public abstract class WebSiteBarFragmentActivity extends BaseBarActivity {
    /**
     * These keys are used both as intent extras and as fragment argument keys; WebSiteFragment
     * reads the same constants.
     */
    public static final String EXTRA_TITLE = "web.Acagrid.TITLE";
    public static final String EXTRA_URL = "web.Acagrid.URL";
    public static final String EXTRA_PARAMS = "web.Acagrid.PARAMS";

    /**
     * Set either when initContent reuses a restored fragment or lazily by getFragment; null means
     * neither has run yet.
     */
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected void initContent() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the manager already holds the fragment, so it is adopted instead of a
        // second one being added on top.
        Fragment existing = fm.findFragmentById(R.id.base_frame);
        if (existing instanceof BaseFragment) {
            fragment = (BaseFragment) existing;
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.base_frame, getFragment());
        transaction.commit();
    }

    @Override
    protected void onNavigateBack() {
        // isFakeBarEnabled steps the page back and returns false when there is history, which
        // consumes this navigation; otherwise the base behaviour runs.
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
        // Same rule as onNavigateBack, but here the fallback finishes the activity directly.
        if (fragment == null || fragment.isFakeBarEnabled()) {
            finish();
        }
    }

    /**
     * Subclasses can override createWebSiteFragment or createArguments on their own to change the
     * fragment type or its inputs without redoing this assembly.
     */
    protected BaseFragment createFragment() {
        WebSiteFragment fragment = createWebSiteFragment();
        Bundle arguments = createArguments();
        fragment.setArguments(arguments);
        return fragment;
    }

    protected WebSiteFragment createWebSiteFragment() {
        return new WebSiteFragment();
    }

    protected Bundle createArguments() {
        Bundle arguments = new Bundle();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        arguments.putString(EXTRA_TITLE, title);
        arguments.putString(EXTRA_URL, url);
        // A missing params extra stores null, which lazyLoad treats as having no parameters.
        arguments.putBundle(EXTRA_PARAMS, getIntent().getBundleExtra(EXTRA_PARAMS));
        return arguments;
    }

}
