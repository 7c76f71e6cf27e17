/*
 * Plain RecyclerView holder with a selection hook, setSelectedState, that does nothing until a
 * subclass overrides it.
 */
package com.nortator.baselib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 设置Item的选中状态
     * */
    public void setSelectedState(boolean selected){

    }
}
