/*
 * Renders a search section heading and picks its text color: a color resource carried by the item
 * wins; otherwise the item's count selects base_color_75 for zero and base_blue for anything else.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchTitleBean;

public class SearchTitleView extends MultiItemView<SearchTitleBean> {

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchTitleBean item, int position) {
        holder.setText(R.id.adapter_item_title, item.getTitle());
        //有设置过颜色
        if (item.getColor() != -1) {
            holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(item.getColor()));
        } else {
            //直接使用NUM 作为是否有数据判定标准
            if (item.getNum() == 0) {
                holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(R.color.base_color_75));
            } else {
                holder.setTextColor(R.id.adapter_item_title, holder.itemView.getResources().getColor(R.color.base_blue));
            }
        }
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_titleview;
    }
}
