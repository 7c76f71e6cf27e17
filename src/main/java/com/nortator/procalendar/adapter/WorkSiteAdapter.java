/*
 * Shows one row per EditWorkSiteBean with its name and passes a tapped row's position to an
 * ItemListener; setWorksites swaps the whole data set through the base adapter's setItems.
 */
package com.nortator.procalendar.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.procalendar.R;
import com.nortator.procalendar.databean.EditWorkSiteBean;

import java.util.List;

/**
 * 单位列表: one row per work site name; a tap reports the row's position.
 */
public class WorkSiteAdapter extends BaseRecyclerAdapter<EditWorkSiteBean, WorkSiteAdapter.WorkSiteHolder> {

    /**
     * Read when a row is tapped, not when it is bound, so setting or replacing it also affects
     * rows already on screen.
     */
    private ItemListener itemListener;

    public WorkSiteAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces the rows, e.g. the city's sites or the search results.
     */
    public void setWorksites(List<EditWorkSiteBean> worksites) {
        setItems(worksites);
    }

    @Override
    public WorkSiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkSiteHolder(inflateView(R.layout.adapter_item_worksite, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkSiteHolder holder, int position) {
        holder.nameText.setText(getItem(position).getName());
        // A new click handler is set on every bind, replacing the one from the row's previous
        // data.
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                // Read at tap time, so the position is current even if rows moved after binding;
                // it is -1 (RecyclerView.NO_POSITION) when the row has no position.
                itemListener.perform(holder.getAdapterPosition());
            }
        });
    }

    static class WorkSiteHolder extends BaseViewHolder {

        AppCompatTextView nameText;

        WorkSiteHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.adapter_item_textview);
        }
    }
}
