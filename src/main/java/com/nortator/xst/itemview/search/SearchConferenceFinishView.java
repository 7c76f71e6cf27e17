/*
 * Builds a finished conference search result in the shared search row layout. The title gets the
 * keyword highlighted, the marker is always shown, and the begin and end times go into a
 * conference time resource. A click passes the bean to the listener and then calls perform(1), and
 * does nothing when no listener is set.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchConferenceFinishView extends MultiItemView<SearchResultBean.SubjectsBean.EndBean> {

    private PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener;
    private String keyword;

    public void setListener(PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.SubjectsBean.EndBean confGoingBean, int position) {
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(confGoingBean.getTitle(), keyword));
        // The marker is always turned on, so a row recycled from an active view with the marker
        // hidden is shown correctly.
        holder.setVisible(R.id.adapter_item_text, true);
        // The hall_conference_time resource receives two arguments, begin then end. There is no
        // fallback to the deadline here, unlike the active conference view.
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_conference_time), confGoingBean.getBegin_time(), confGoingBean.getEnd_time()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The bean is set before perform(1) so the listener handles the row that was
                // clicked.
                listener.setItem(confGoingBean);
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
