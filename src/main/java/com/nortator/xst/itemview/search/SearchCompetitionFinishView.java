/*
 * Builds a finished search result in the shared search row layout. The title gets the keyword
 * highlighted and the deadline uses the competition deadline resource. A click sets the bean on
 * the listener and then calls perform(1). Unlike the active views, the marker view is always
 * visible and does not depend on any status.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchCompetitionFinishView extends MultiItemView<SearchResultBean.SubjectsBean.EndBean> {

    private PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener;
    /**
     * Must be set before binding, because highlightKeyword is given its value on each bind.
     */
    private String keyword;

    public void setListener(PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.SubjectsBean.EndBean competitionBean, int position) {
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(competitionBean.getTitle(), keyword));
        // Forcing the marker visible matters because the row layout is shared; a row recycled from
        // an active view may have hidden it.
        holder.setVisible(R.id.adapter_item_text,true);
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), competitionBean.getDead_time()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The bean is handed over before perform(1), and nothing happens while no listener
                // is set.
                listener.setItem(competitionBean);
                listener.perform(1);
            }
        });
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_search_contentview;
    }
}
