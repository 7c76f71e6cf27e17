/*
 * Binds the load-more footer row: a true item shows it, and false hides it with GONE so the row
 * takes no space.
 */
package com.nortator.xst.itemview;

import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;

public class LoadMoreView extends MultiItemView<Boolean> {


    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Boolean show, int position) {

        holder.itemView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public
    @NonNull
    int getLayoutId() {
        return R.layout.adapter_item_loadmore;
    }


}
