/*
 * Binds a search result row for an ended competition. It shows the title and a deadline line built
 * from the hall_competition_deadline string resource and the item's dead_time. A tap hands the
 * item to the listener and then calls perform(1).
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

/**
 * 竞赛结束
 */

public class SearchItemEndView extends MultiItemView<SearchResultBean.SubjectsBean.EndBean> {

    private PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener;


    public void setListener(PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull final SearchResultBean.SubjectsBean.EndBean data, int position) {
        holder.setText(R.id.adapter_item_desc, data.getTitle());
        // The resource string is used as a format pattern, with dead_time as its argument.
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), data.getDead_time()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // setItem comes before perform, so the listener already holds this row's item
                    // when the action runs.
                    listener.setItem(data);
                    listener.perform(1);
                }
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_contentview;
    }
}
