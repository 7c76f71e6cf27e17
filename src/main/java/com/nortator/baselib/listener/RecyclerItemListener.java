package com.nortator.baselib.listener;

import android.view.View;

/**
 * 列表条目点击的监听器
 */
public interface RecyclerItemListener<T> {
    /**
     * @param item 被点击条目的数据
     * @param view 被点击的View
     */
    void onItemClick(T item, View view);
}
