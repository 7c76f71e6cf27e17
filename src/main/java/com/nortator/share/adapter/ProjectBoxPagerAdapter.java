/*
 * Pages a list of ProjectBoxFragment views, with tab titles taken from the given string array.
 */
package com.nortator.share.adapter;

import android.support.v4.app.FragmentManager;

import com.nortator.baselib.adapter.PagerFragmentAdapter;
import com.nortator.share.fragment.ProjectBoxFragment;

import java.util.List;

public class ProjectBoxPagerAdapter extends PagerFragmentAdapter<ProjectBoxFragment> {
    private String[] titles;
    public ProjectBoxPagerAdapter(FragmentManager fm, List<ProjectBoxFragment> fragments, String[] selectState) {
        super(fm, fragments);
        this.titles = selectState;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by page index, so the array needs an entry for every fragment
        // position.
        return titles[position];
    }
}
