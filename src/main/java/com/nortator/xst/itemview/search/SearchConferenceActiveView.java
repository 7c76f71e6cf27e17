/*
 * Builds an ongoing conference search result. The title gets the keyword highlighted, and a marker
 * shows only for status "1". The time line shows the begin-to-end range when both times are
 * present, and falls back to the deadline resource otherwise. A click passes the bean to the
 * PerformItemListener and then calls perform(1), and is ignored when no listener is set.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchConferenceActiveView extends MultiItemView<SearchResultBean.ConferenceBean.ConfGoingBean> {

    private PerformItemListener<SearchResultBean.ConferenceBean.ConfGoingBean> listener;
    /**
     * Read on every bind; call setKeyword before rows are bound so the highlight matches the
     * current search.
     */
    private String keyword;

    public void setListener(PerformItemListener<SearchResultBean.ConferenceBean.ConfGoingBean> listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.ConferenceBean.ConfGoingBean confGoingBean, int position) {
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(confGoingBean.getTitle(), keyword));
        // "1".equals also copes with a null status, so a missing status hides the marker.
        holder.setVisible(R.id.adapter_item_text, "1".equals(confGoingBean.getStatus()));
        // TextUtils.isEmpty treats null and "" alike, and both times must be non-empty for the
        // range. Example: begin A and end B give "会议时间：A~B". If either is missing, getDead_time
        // goes into the deadline resource instead.
        if (!TextUtils.isEmpty(confGoingBean.getBegin_time()) && !TextUtils.isEmpty(confGoingBean.getEnd_time())) {
            holder.setText(R.id.adapter_item_time, String.format("会议时间：%s~%s", confGoingBean.getBegin_time(), confGoingBean.getEnd_time()));
        } else {
            holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), confGoingBean.getDead_time()));
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // setItem comes first so perform(1) acts on this row's bean, captured when the row
                // was bound.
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
