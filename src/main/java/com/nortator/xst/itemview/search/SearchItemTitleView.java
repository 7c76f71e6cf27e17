/*
 * Binds a section title in search results. An explicit color resource wins. Otherwise the title is
 * gray when its count is 0 and blue for any other count.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchTitleBean;

/**
 * 标题样式
 */

public class SearchItemTitleView extends MultiItemView<SearchTitleBean> {

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchTitleBean data, int position) {
        holder.setText(R.id.adapter_item_title, data.getTitle());
        // -1 means no explicit color. Any other value is used as a color resource id, and the
        // count is then ignored.
        if (data.getColor() != -1) {
            holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(data.getColor()));
            return;
        }

        // With no explicit color, a count of 0 gives base_gray_75 and any other count, such as 5,
        // gives base_blue. Both branches set a color, so a recycled row never keeps the old one.
        if (data.getNum() == 0) {
            holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(R.color.base_gray_75));
        } else {
            holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(R.color.base_blue));
        }
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_titleview;
    }
}
