/*
 * MultiTypeAdapter for lists with one item class and one layout. Each constructor registers an
 * anonymous MultiItemView that returns the given layout and forwards binding to the subclass's
 * convert. Subclasses therefore only implement convert and then call setItems. The second
 * constructor also sets how many recycled views of the type the pool keeps; the first keeps
 * MultiItemView's default of five.
 */
package com.nortator.procalendar.mutitype;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

/**
 * 只适用于一种条目的RecyclerView
 *
 * @param <T> 条目数据类型
 */

public abstract class SingleTypeAdapter<T> extends MultiTypeAdapter {

    Context context;

    @LayoutRes
    int layoutId;

    public SingleTypeAdapter(Context context, Class<? extends T> clazz, @LayoutRes final int layoutId) {
        super();
        this.context = context;
        this.layoutId = layoutId;
        MultiItemView<T> item = new MultiItemView<T>() {

            @NonNull
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(@NonNull MultiTypeViewHolder holder, @NonNull T item, int position) {
                // Calls the adapter's own convert, so the anonymous view holds no binding logic of
                // its own.
                SingleTypeAdapter.this.convert(holder, item, position);
            }

        };

        register(clazz, item);
    }

    public SingleTypeAdapter(Context context, Class<? extends T> clazz, @LayoutRes final int layoutId, final int maxRecycledViews) {
        super();
        this.context = context;
        this.layoutId = layoutId;
        MultiItemView<T> item = new MultiItemView<T>() {

            @NonNull
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(@NonNull MultiTypeViewHolder holder, @NonNull T item, int position) {
                SingleTypeAdapter.this.convert(holder, item, position);
            }

            // TypePool.setupRecycledPool reads this once, on the first inflate of this type.
            @Override
            public int getMaxRecycledViews() {
                return maxRecycledViews;
            }
        };

        register(clazz, item);
    }

    /**
     * 条目View赋予数据
     */
    protected abstract void convert(MultiTypeViewHolder holder, T item, int position);

}
