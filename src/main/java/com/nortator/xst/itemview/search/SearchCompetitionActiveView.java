/*
 * Builds an ongoing competition search result. The title is shown with the current keyword
 * highlighted, a marker appears only when the status is "1", and the deadline is formatted into a
 * string resource. A row click passes the bean to the PerformItemListener and then calls
 * perform(1); with no listener set, the click is ignored. The keyword is read at bind time, so
 * setKeyword must come before the rows are bound.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchCompetitionActiveView extends MultiItemView<SearchResultBean.CompetitionsBean.CompGoingBean> {

    private PerformItemListener<SearchResultBean.CompetitionsBean.CompGoingBean> listener;
    /**
     * Read on each bind, so a new keyword only changes rows bound after it is set.
     */
    private String keyword;

    public void setListener(PerformItemListener<SearchResultBean.CompetitionsBean.CompGoingBean> listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.CompetitionsBean.CompGoingBean competitionBean, int position) {
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(competitionBean.getTitle(), keyword));
        // "1".equals also copes with a null status, which hides the marker.
        holder.setVisible(R.id.adapter_item_text,"1".equals(competitionBean.getStatus()));
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), competitionBean.getDead_time()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // setItem runs before perform so the listener acts on this row's bean. The lambda
                // captures the bean from this bind, and the next bind replaces the listener.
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
