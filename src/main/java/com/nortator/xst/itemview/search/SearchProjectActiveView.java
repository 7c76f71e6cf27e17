/*
 * Builds an ongoing project search result in the shared search row layout. The title gets the
 * current keyword highlighted, a marker shows only when the status is "1", and the project
 * deadline goes into its own string resource. A click passes the bean to the PerformItemListener
 * and then calls perform(1); without a listener the click is ignored.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchProjectActiveView extends MultiItemView<SearchResultBean.SubjectsBean.GoingBean> {

    private PerformItemListener<SearchResultBean.SubjectsBean.GoingBean> listener;
    /**
     * Given to highlightKeyword on every bind, so it must be set before the rows are bound.
     */
    private String keyword;

    public void setListener(PerformItemListener<SearchResultBean.SubjectsBean.GoingBean> listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.SubjectsBean.GoingBean projectBean, int position) {
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(projectBean.getTitle(),keyword));
        // "1".equals also copes with a null status, which hides the marker.
        holder.setVisible(R.id.adapter_item_text,"1".equals(projectBean.getStatus()));
        // Projects use getDeadline with search_project_deadline, while competitions use
        // getDead_time with the competition deadline resource.
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.search_project_deadline), projectBean.getDeadline()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // setItem runs before perform so the listener acts on the bean captured for this
                // row.
                listener.setItem(projectBean);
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
