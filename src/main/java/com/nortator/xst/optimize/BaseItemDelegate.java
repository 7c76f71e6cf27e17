/*
 * Base class for one view type of a multi-type list. Subclasses create and bind holders, and
 * report user actions through dispatchChange or dispatchReset, which forward them to the listener
 * given at construction.
 */
package com.nortator.xst.optimize;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 多类型列表中一种条目的视图：创建、绑定视图，并把条目上的操作交给监听器
 */
public abstract class BaseItemDelegate implements View.OnClickListener {

    /**
     * May be null, in which case both dispatch methods drop the action without reporting it.
     */
    private final ItemActionListener<Operations> listener;

    public BaseItemDelegate(ItemActionListener<Operations> listener) {
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, MultipleItem item);

    /**
     * Empty by default, so only subclasses that handle clicks need to override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 条目的数据发生了操作
     */
    protected void dispatchChange(int action, Operations operations) {
        if (listener != null) {
            listener.onItemClick(action, operations);
        }
    }

    /**
     * 不带数据的操作
     */
    protected void dispatchReset(int action) {
        if (listener != null) {
            listener.onItemClick(action, new Operations(null));
        }
    }
}
