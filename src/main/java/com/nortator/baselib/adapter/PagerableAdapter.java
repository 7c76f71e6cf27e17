/*
 * ViewPager adapter over a list of data items where each page is a plain view: instantiateItem
 * asks the subclass's createItemView for the view, adds it to the container and returns the view
 * itself as the page key. isViewFromObject therefore compares by identity, and destroyItem removes
 * that same view.
 */
package com.nortator.baselib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的基本Adapter
 *
 * @param <D>
 *         数据
 */
public abstract class PagerableAdapter<D> extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<D> items;
    private Context context;

    public PagerableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setItems(List<D> imgs) {
        if (!items.isEmpty()) {
            items.clear();
        }
        // A null list leaves the pager empty after the clear.
        if (imgs != null) {
            items.addAll(imgs);
        }
        notifyDataSetChanged();
    }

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
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = createItemView(inflater, container, position);
        // createItemView has to return a view with no parent, since adding a view that already has
        // one throws.
        container.addView(itemView);
        return itemView;
    }

    /**
     * 创建item的View
     *
     * @param inflater
     *         layout识别器
     * @param container
     *         外部容器
     * @param position
     *         位置
     *
     * @return View
     */
    public abstract View createItemView(LayoutInflater inflater, ViewGroup container,
                                        int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }


}
