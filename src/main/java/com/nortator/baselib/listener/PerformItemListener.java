/*
 * Adapts ItemListener so a callback carries a stored item: call setItem first, and perform then
 * passes that item with the position to onItem.
 */
package com.nortator.baselib.listener;

/**
 * 装饰item类型监听器，用于预存与item相关的数据
 */
public abstract class PerformItemListener<T> implements ItemListener {
    private T item;

    public void setItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    @Override
    public void perform(int position) {
        onItem(position, item);
    }

    public abstract void onItem(int position, T item);
}
