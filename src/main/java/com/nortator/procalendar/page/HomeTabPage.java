/*
 * Abstract base for one tab page of HomePageActivity. It keeps the owning activity, subclasses
 * build the tab's view, and the lifecycle hooks do nothing unless overridden.
 */
package com.nortator.procalendar.page;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.share.activity.HomePageActivity;

/**
 * HomePage 的每个分页类.
 */

public abstract class HomeTabPage {

    private HomePageActivity activity;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    HomeTabPage(HomePageActivity activity) {
        this.activity = activity;
    }

    HomePageActivity getActivity() {
        return activity;
    }

    /**
     * Each tab supplies its own view, inflated into the given container.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * The default does nothing; tabs override the hooks they need.
     */
    public void onResume() {
    }

    public void onDestroyView() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
