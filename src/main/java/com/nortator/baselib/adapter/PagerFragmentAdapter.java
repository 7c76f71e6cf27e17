/*
 * Pager adapter that serves fragments from a caller-supplied list by index, with the page count
 * equal to the list size; the list is held by reference and shared with the caller.
 */
package com.nortator.baselib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    public PagerFragmentAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public List<T> fragments;

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
