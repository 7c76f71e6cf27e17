/*
 * Shows second-level categories as ChildBean cells in a grid and highlights the one whose id
 * equals selectedId. A tap stores that cell's id, then reports its position to the listener with
 * action 662, leaving the redraw to the listener. When the grid uses a GridLayoutManager, long
 * names take two spans.
 */
package com.nortator.xst.admin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.StateLinearLayout;
import com.nortator.xst.R;

public class SecondCategoryAdapter extends BaseRecyclerAdapter {

    /**
     * Action code sent on every item tap; SelectSecondCategoryActivity checks for the same number.
     */
    private static final int ACTION_ITEM_CLICK = 662;

    /**
     * -1 is the start value, so no cell is highlighted until setSelectedId or a tap changes it.
     */
    private int selectedId = -1;

    private Context context;

    private PerformItemListener<Integer> listener;

    public SecondCategoryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(PerformItemListener<Integer> listener) {
        this.listener = listener;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * The span lookup is installed only if a GridLayoutManager is already in place when the
     * adapter attaches, so the layout manager must be set before the adapter. Names over ten
     * characters span two columns; in the two-column picker, a twelve-character name fills a whole
     * row, while a ten-character one shares it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String name = ((ChildBean) getItems().get(position)).getCate_name();
                    if (!TextUtils.isEmpty(name) && name.length() > 10)
                        return 2;
                    return 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTagViewHolder((TagViewHolder) holder, position);
    }

    public TagViewHolder createTagViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.adapter_item_filter_tag, parent, false);
        return new TagViewHolder(rootView);
    }

    public void bindTagViewHolder(@NonNull TagViewHolder holder, final int position) {
        holder.titleView.setText(((ChildBean) getItems().get(position)).getCate_name());
        // The position is stored as the view's tag on each bind, so a recycled view carries the
        // position it currently shows when tapped.
        holder.itemView.setTag(position);
        holder.itemView.setSelected(((ChildBean) getItems().get(position)).getId() == selectedId);
        holder.itemView.setOnClickListener(view -> {
            // Without a listener a tap does nothing, not even changing selectedId. The id is
            // stored before the listener runs, so a redraw triggered from the listener already
            // shows the new highlight.
            if (listener != null && view.getTag() != null) {
                selectedId = ((ChildBean) getItems().get((int) view.getTag())).getId();
                listener.setItem((Integer) view.getTag());
                listener.perform(ACTION_ITEM_CLICK);
            }
        });
    }

    static class TagViewHolder extends BaseViewHolder {
        StateLinearLayout itemLayout;
        AppCompatTextView titleView;

        TagViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_item_textview);
            itemLayout = itemView.findViewById(R.id.base_linear);
        }
    }
}
