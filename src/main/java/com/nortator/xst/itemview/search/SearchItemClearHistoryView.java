/*
 * Binds the row that shows a hint string and, when tapped, asks the listener to clear search
 * history by calling perform(1).
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.xst.R;

/**
 * 清除搜索历史记录
 */

public class SearchItemClearHistoryView extends MultiItemView<String> {

    private PerformItemListener<Integer> listener;

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull String data, int position) {
        holder.setText(R.id.adapter_item_hint, data);
        // The listener is checked at bind time. If setListener is called after a row is bound,
        // that row gets no click handler until it is bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again because the field can be set back to null after binding.
                    if (listener != null) {
                        listener.perform(1);
                    }
                }
            });
        }
    }

    public void setListener(PerformItemListener<Integer> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_history_clear;
    }
}
