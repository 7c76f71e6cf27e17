/*
 * Fragment pager adapter that adds tab titles, taking each page's title from the array at the same
 * position. The array must be at least as long as the fragment list, or getPageTitle throws.
 */
package com.nortator.xst.adapter;

import android.support.v4.app.FragmentManager;

import com.nortator.baselib.adapter.PagerFragmentAdapter;
import com.nortator.baselib.fragment.BaseFragment;

import java.util.List;

public class CustomTabPagerAdapter<T extends BaseFragment> extends PagerFragmentAdapter<T> {
    private String[] titles;
    public CustomTabPagerAdapter(FragmentManager fm, List<T> baseFragments, String[] titles) {
        super(fm, baseFragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
