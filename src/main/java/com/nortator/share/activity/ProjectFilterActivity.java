/*
 * Picks the tag-filter page that matches the hall's current tab and shows it in filter_container.
 * The save button calls submit() on that fragment. When the fragment reports page 1 through its
 * callback, a TagFilterChanged event goes out and the activity closes.
 */
package com.nortator.share.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.event.TagFilterChanged;
import com.nortator.xst.R;
import com.nortator.xst.fragment.hall.HallMainFragment;
import com.nortator.xst.home.homefilter.FilterBaseFragment;
import com.nortator.xst.home.homefilter.FilterCompetitionFragment;
import com.nortator.xst.home.homefilter.FilterConferenceFragment;
import com.nortator.xst.home.homefilter.FilterProjectFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 大厅的标签筛选：按大厅当前的标签页（0 课题、1 会议、2 竞赛）显示对应的筛选页，
 * 保存成功后通知大厅刷新并关闭。
 */
public class ProjectFilterActivity extends BaseToolBarActivity {

    private FilterBaseFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.filter_title);
        menuButton.setVisibility(View.GONE);
        projectBoxButton.setVisibility(View.GONE);

        // A missing extra gives 0, and any value other than 1 or 2 also falls through to the
        // project filter.
        int position = getIntent().getIntExtra(HallMainFragment.TAB_POSITION_KEY, 0);
        if (position == 1) {
            filterFragment = new FilterConferenceFragment();
        } else if (position == 2) {
            filterFragment = new FilterCompetitionFragment();
        } else {
            filterFragment = new FilterProjectFragment();
        }
        // The callback is set before the fragment is attached, so submit() has a callback to
        // report to. A value other than 1 keeps the page open.
        filterFragment.setCallback(page -> {
            // 1 表示已保存，0 表示留在本页
            if (page == 1) {
                EventBus.getDefault().post(new TagFilterChanged());
                finish();
            }
        });
        // Using replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.filter_container, filterFragment).commit();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.activity_project_filter, parent, false);
        rootView.findViewById(R.id.filter_save).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (R.id.filter_save == v.getId()) {
            // The null check keeps a click from failing if the fragment was never created.
            if (filterFragment != null) {
                filterFragment.submit();
            }
            // Returning here stops the save click from reaching the base class handler.
            return;
        }
        super.onClick(v);
    }
}
