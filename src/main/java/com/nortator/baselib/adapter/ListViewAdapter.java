/*
 * Generic BaseAdapter holding rows in a private list: getView inflates a row through createView
 * only when no recycled view is passed in, then binds every row, new or reused, through bindView.
 */
package com.nortator.baselib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListViewAdapter<D> extends BaseAdapter {
    private List<D> mItems = new ArrayList<D>();

    /**
     * Refills the same list instead of swapping it, so null or empty input just clears the
     * adapter, and the caller's list is copied, not kept.
     */
    public void setItems(List<D> items) {
        mItems.clear();
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; edits made through it skip notifyDataSetChanged.
     */
    public List<D> getItems() {
        return mItems;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = createView(LayoutInflater.from(parent.getContext()), parent);
        }
        bindView(v, position);
        return v;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(View view, int position);


    @Override
    public D getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
