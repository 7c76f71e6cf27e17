/*
 * Describes one row kind for MultiTypeAdapter: its layout, how an item is bound into a
 * MultiTypeViewHolder, and whether it applies to an item. TypePool registers children added with
 * addChild ahead of this view, so they are tried first.
 */
package com.nortator.procalendar.mutitype;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 条目的View类型定义.
 *
 * @param <T> 泛型是条目数据类型.
 */

public abstract class MultiItemView<T> {

    private final List<MultiItemView<T>> children = new ArrayList<>();

    public MultiItemView<T> addChild(final MultiItemView<T> child) {
        children.add(child);
        return this;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<MultiItemView<T>> getChildren() {
        return children;
    }

    @LayoutRes
    @NonNull
    public abstract int getLayoutId();

    public void onAttached(final RecyclerView.ViewHolder viewHolder) {

    }

    public abstract void convert(@NonNull MultiTypeViewHolder holder, @NonNull T item, int position);

    /**
     * The default returns true, so a view that keeps it takes every item that reaches it in
     * TypePool's search order.
     */
    public boolean matches(final T item, final int position) {
        return true;
    }

    public int getMaxRecycledViews() {
        return 5;
    }

}
