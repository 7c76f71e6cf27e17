/*
 * Hosts BoxMainContainerFragment in its own toolbar page. It hides the box button, since the page
 * is the box itself.
 */
package com.nortator.share.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.xst.R;
import com.nortator.xst.minebox.BoxMainContainerFragment;

/**
 * 我的盒子：单独打开的盒子页，内容与首页的盒子标签相同
 */
public class MyProjectBoxActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.box_title);
        projectBoxButton.setVisibility(View.GONE);
        // After the activity is recreated, the fragment manager restores the fragment already
        // added. Adding it only on a fresh start keeps it from appearing twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.box_container, new BoxMainContainerFragment()).commit();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_my_project_box, parent, false);
    }
}
