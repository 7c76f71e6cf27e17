/*
 * Callbacks MultiTypeAdapter fires for taps and long presses on a whole row, passing the view,
 * holder, bound item and position.
 */
package com.nortator.procalendar.mutitype;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickListener<T> {

    /**
     * 点击条目触发
     */
    void onItemClick(View view, RecyclerView.ViewHolder holder, T item, int position);

    /**
     * 长按条目触发
     * @return 是否消费了长按事件
     */
    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T item, int position);
}
