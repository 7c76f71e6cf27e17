/*
 * BaseAdapter over an internal list where subclasses only create and bind row views: getView
 * creates a row through createItemView when no recycled view is given, then always calls
 * bindItemView, so binding has to reset every field a reused row may carry. The item id is the
 * position.
 */
package com.nortator.baselib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供设置和获取数据的ListAdaper
 *
 * @param <D>
 *         数据类型
 *
 * @see # createItemView(LayoutInflater, ViewGroup)
 * @see # bindItemView(View, int)
 */
public abstract class SimpleListAdapter<D> extends BaseAdapter {
    private List<D> items;

    public SimpleListAdapter() {
        items = new ArrayList<>();
    }

    public void setItems(List<D> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<D> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }

    public List<D> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // The inflater comes from the parent's context, so the adapter keeps no context of its
            // own.
            convertView = createItemView(LayoutInflater.from(parent.getContext()), parent);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    /**
     * 创建Layout
     *
     * @param inflater
     *         inflater
     * @param parent
     *         父View
     */
    public abstract View createItemView(LayoutInflater inflater, ViewGroup parent);

    /**
     * 绑定View的数据和交互
     *
     * @param view
     *         需要绑定的View
     * @param position
     *         位置
     */
    public abstract void bindItemView(View view, int position);

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
