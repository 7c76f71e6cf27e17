/*
 * Callback for a click on a list row, giving the row's view and its data item.
 */
package com.nortator.baselib.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View itemView, T data);
}
