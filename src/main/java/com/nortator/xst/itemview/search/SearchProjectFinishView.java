/*
 * Binds one ended-subject search result row: the title with the keyword highlighted, a text view
 * made visible, and the deadline inserted into a string resource format. Clicking the row stores
 * the item on the listener and then calls perform(1), but only while a listener is set.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;

public class SearchProjectFinishView extends com.nortator.procalendar.mutitype.MultiItemView<SearchResultBean.SubjectsBean.EndBean> {

    private PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener;

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(PerformItemListener<SearchResultBean.SubjectsBean.EndBean> listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchResultBean.SubjectsBean.EndBean item, int position) {
        // The title goes into this layout's desc view; the keyword is whatever setKeyword stored
        // last, and a null keyword leaves the title plain.
        holder.setText(R.id.adapter_item_desc, SearchTitleUtils.highlightKeyword(item.getTitle(), keyword));
        holder.setVisible(R.id.adapter_item_text, true);
        // getDeadline is the single argument to the deadline format string from resources.
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), item.getDeadline()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setItem(item);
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
