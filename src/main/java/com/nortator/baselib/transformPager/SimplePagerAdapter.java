/*
 * A PagerAdapter whose page objects are the page views themselves. instantiateItem asks the
 * subclass's createView for a view, adds it to the container and returns it, and destroyItem
 * removes it again. isViewFromObject matches them by identity. Page data lives in a private list
 * that setItems replaces and that getItem and getCount read.
 */
package com.nortator.baselib.transformPager;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimplePagerAdapter<D> extends PagerAdapter {
    private ArrayList<D> items = new ArrayList<>();

    public void setItems(List<D> items) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changing it directly skips notifyDataSetChanged.
     */
    public List<D> getItems() {
        return items;
    }

    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(LayoutInflater.from(container.getContext()), container, position);
        container.addView(view);
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, int position);
}
