/*
 * RecyclerView adapter that maps each list item to a registered MultiItemView through a TypePool.
 * getItemViewType asks the pool for a type from the item's class and position. onCreateViewHolder
 * inflates that view's layout and sizes the recycled pool for the type. onBindViewHolder lets the
 * view bind the item and, when a listener is set, wires row clicks. Each item class must be
 * registered before items of that class are shown.
 */
package com.nortator.procalendar.mutitype;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 统一的RecyclerView的数据适配与条目复用.
 *
 * <p>先通过{@link #register(Class, MultiItemView)}为每种数据类型注册条目View,
 * 再通过{@link #setItems(List)}设置数据.</p>
 */

public class MultiTypeAdapter extends RecyclerView.Adapter implements ViewHolderBinder {

    //Item的注册池
    private TypePool typePool = new TypePool();

    @Nullable
    private LayoutInflater inflater;

    //所有的数据
    private List<?> items;

    //条目点击事件
    private ItemClickListener listener;

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MultiTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        bindAttached((MultiTypeViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = items.get(position);
        return typePool.getViewType(item, position);
    }

    public MultiTypeViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // holder.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        MultiItemView itemView = typePool.getItem(viewType);
        // TypePool sizes the RecyclerView's recycled pool only the first time this viewType is
        // inflated.
        typePool.setupRecycledPool(parent, viewType);
        return new MultiTypeViewHolder(inflater.getContext(), inflater.inflate(itemView.getLayoutId(), parent, false));
    }

    public <T> MultiTypeAdapter register(@NonNull Class<? extends T> clazz, @NonNull MultiItemView<T> item) {
        typePool.register(clazz, item);
        return this;
    }

    @SuppressLint("RecyclerView")
    public void bindItem(final MultiTypeViewHolder holder, final int position) {
        final Object item = items.get(position);
        // The holder's own view type picks the MultiItemView, so binding uses the same view that
        // built the holder.
        typePool.getItem(holder.getItemViewType()).convert(holder, item, position);
        if(listener != null){
            // Listeners are replaced on every bind and capture the item and position of that bind,
            // so a tap after the list shifts without a rebind reports the older values.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder, item, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(v, holder, item, position);
                }
            });
        }
    }

    @NonNull
    public List<?> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created before setItems.
        return items != null ? items.size() : 0;
    }

    public MultiTypeAdapter setItems(List<?> items) {
        // Stores the caller's list reference; no notify call is made here.
        this.items = items;
        return this;
    }

    public void bindAttached(final MultiTypeViewHolder holder) {
        bind(holder, holder.getLayoutPosition());
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final int position) {
        // Skips positions at or beyond the item count, then looks the view type up again from the
        // item rather than from the holder.
        if (position < getItemCount()) {
            typePool.getItem(typePool.getViewType(items.get(position), position)).onAttached(holder);
        }
    }

    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
